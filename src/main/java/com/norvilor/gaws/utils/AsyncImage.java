package com.norvilor.gaws.utils;

/**
 * Created by BoardListAdapter and PurchaseHistoryAdapter, which load their images through
 * ImageDownloader; no member of it is used.
 */
public class AsyncImage {
}
