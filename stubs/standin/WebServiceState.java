// Stands in for the database behind the app's web service: members, viewers (devices), screens/agents,
// bookmarks, likes, lookeys, categories, replies, reports, feedback, logs, pushes, payments, FAQ, tips,
// notices and policy text, seeded from seed.json and changed only by the MT calls (and the test hooks).
// call(body) answers one "MT=..&PV=.." request as the app expects it (WebService does the HTTP part).
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServiceState
{
	public static final String SEP = "|`|";

	/** Every record is a map of the field names the app reads (all values strings). */
	public final List<Map<String, String>> members = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> viewers = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> screens = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> categories = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> bookmarks = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> likes = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> lookeys = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> replies = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
	/** Pushes the service sent: GCMId (the receiving device) and Message (as GCMIntentService reads it). */
	public final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();
	/** Mails the service sent: To, Subject, Body. */
	public final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> payments = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> faq = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> bestTips = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> pushNotices = new CopyOnWriteArrayList<>();
	/** The start-up notice of CheckVersionDevice (NoticeYN, NoticeTitle, NoticeContents). */
	public final Map<String, String> notice;
	public final Map<String, String> versionInfo;
	/** Uploaded files by the path they are served under. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	/** Screen opens per UTC day (yyyy-MM-dd), for the statistics. */
	public final Map<String, Integer> opensPerDay = new ConcurrentHashMap<>();

	final String root;
	final JSONObject seed;
	private String p2pHost = "127.0.0.1", p2pPort = "0";
	private int nextSeq = 1, nextViewer = 10001;
	private final SecureRandom random = new SecureRandom();
	private final String started = Now();

	public WebServiceState(String seedJson, String root) throws Exception
	{
		this.root = root;
		seed = new JSONObject(seedJson);
		versionInfo = Rec(seed.getJSONObject("VersionInfo"));
		notice = Rec(seed.getJSONObject("NoticeInfo"));
		JSONArray admins = seed.getJSONArray("AdminIds");
		for(Map<String, String> m : SeedList(seed, "Members"))
		{
			Map<String, String> member = NewMember(m.get("MemberId"), m.get("LoginType"));
			member.put("Password", m.get("Password"));
			for(int i = 0; i < admins.length(); i++)
				if(admins.getString(i).equalsIgnoreCase(member.get("MemberId")))
					member.put("AdminYN", "Y");
		}
		Map<String, String> defaults = Rec(seed.getJSONObject("ScreenDefaults"));
		for(Map<String, String> s : SeedList(seed, "Screens"))
		{
			Map<String, String> screen = new ConcurrentHashMap<>(defaults);
			screen.putAll(s);
			screen.putIfAbsent("LastExcuteDate", started);
			screens.add(screen);
		}
		for(Map<String, String> c : SeedList(seed, "Categories"))
		{
			c.putIfAbsent("CreateDate", started);
			categories.add(c);
		}
		for(Map<String, String> l : SeedList(seed, "Lookeys"))
			lookeys.add(Rec("LookeyId", Seq(), "MemberId", l.get("MemberId"), "ScreenOwner", l.get("ScreenOwner"),
				"LookeyName", l.get("LookeyName"), "CreateDate", started));
		for(Map<String, String> r : SeedList(seed, "Replies"))
			replies.add(Rec("Seq", Seq(), "AgentScreenId", r.get("AgentScreenId"), "MemberId", r.get("MemberId"),
				"TargetMemberId", "", "Contents", r.get("Contents"), "CreateDate", started, "ImageUrl", ""));
		payments.addAll(SeedList(seed, "Payments"));
		faq.addAll(SeedList(seed, "Faq"));
		bestTips.addAll(SeedList(seed, "BestTips"));
		pushNotices.addAll(SeedList(seed, "PushNotices"));
	}

	// ---------------------------------------------------------------- test hooks

	/** The premium flag CheckPremiumUser answers ("N" unless set here). */
	public void setPremium(String memberId, boolean premium)
	{
		Member(memberId).put("PremiumYN", premium ? "Y" : "N");
	}

	/** GCM registration ids of the devices a member is signed in on (GetViewerGCMInfo). */
	public List<String> gcmIds(String memberId)
	{
		List<String> ids = new ArrayList<>();
		for(Map<String, String> v : viewers)
			if(!v.get("GCMId").isEmpty() && !Empty(memberId) && v.get("MemberId").equalsIgnoreCase(memberId))
				ids.add(v.get("GCMId"));
		return ids;
	}

	/** Sends push notice noticeId to every registered device; returns the message pushed. */
	public synchronized String sendPushNotice(String noticeId)
	{
		String message = "notice" + SEP + noticeId;
		for(Map<String, String> v : viewers)
			if(!v.get("GCMId").isEmpty())
				pushes.add(Rec("GCMId", v.get("GCMId"), "Message", message));
		return message;
	}

	public Map<String, String> member(String memberId)
	{
		return Member(memberId);
	}

	public Map<String, String> screen(String agentScreenId)
	{
		return Screen(agentScreenId);
	}

	void setP2P(String host, int port)
	{
		p2pHost = host;
		p2pPort = Integer.toString(port);
	}

	// ---------------------------------------------------------------- transport

	/** Answers one raw request body "MT=<name>&PV=<f1>|`|<f2>..." (not URL-decoded). */
	public synchronized String call(String body)
	{
		String mt = body.startsWith("MT=") ? body.substring(3) : body;
		String pv = "";
		int i = mt.indexOf("&PV=");
		if(i >= 0)
		{
			pv = mt.substring(i + 4);
			mt = mt.substring(0, i);
		}
		List<String> fields = new ArrayList<>();
		int from = 0;
		for(int k; (k = pv.indexOf(SEP, from)) >= 0; from = k + SEP.length())
			fields.add(pv.substring(from, k));
		fields.add(pv.substring(from));
		try
		{
			return Answer(mt.trim(), fields.toArray(new String[0])).toString();
		}
		catch(Exception e)
		{
			return Result("Y", mt + ": " + e).toString();
		}
	}

	private Object Answer(String mt, String[] p) throws Exception
	{
		if(mt.endsWith("WithLog") && !mt.equals("FindPasswordWithLog"))
			Log(mt, F(p, 0), F(p, 1), F(p, 4), "", F(p, 5));
		switch(mt)
		{
			case "CheckVersionDevice": return CheckVersionDevice();
			case "GetViewerUniqueInfo": return GetViewerUniqueInfo(p);
			case "GetViewerGCMInfo": return GetViewerGCMInfo(p);
			case "CheckMemberLogin": return CheckMemberLogin(p);
			case "CheckMemberSingUp": return CheckMemberSingUp(p);
			case "InsertMemberInfo": return InsertMemberInfo(p);
			case "FindPasswordWithLog": return FindPassword(p);
			case "CheckPremiumUser": return Table(Rec("PremiumYN", Member(F(p, 0)) == null ? "N" : Member(F(p, 0)).get("PremiumYN")));
			case "SelectMyScreenList":
			case "GetMgmtScreenList": return Table(Rows(OwnedBy(F(p, 0)), null));
			case "SelectMyFriendScreenList": return FriendScreens(F(p, 0));
			case "SelectMyBookmarkScreenList":
			case "GetBookmarkList": return BookmarkScreens(F(p, 0));
			case "SaveBookmarkWithLog": return SaveBookmark(p);
			case "DeleteBookmark": return DeleteBookmark(p);
			case "SelectScreenInfo": return SelectScreenInfo(p);
			case "UpdateAgentScreenValue": return UpdateAgentScreenValue(p);
			case "SaveScreenRecommandWithLog": return SaveRecommand(p);
			case "CheckScreenInfo": return CheckScreenInfo(p);
			case "SendPushOwnerViewer": return SendPushOwnerViewer(p);
			case "UpdateAgentScreenInfo": return UpdateAgentScreenInfo(p);
			case "InsertReportWithLog": return InsertReport(p);
			case "CheckViewerAgent": return CheckViewerAgent(p);
			case "SelectPublicScreenList": return Table(Rows(PublicScreens(F(p, 0), "", ""), null));
			case "SearchPublicScreenList": return Table(Rows(PublicScreens(F(p, 0), F(p, 2), F(p, 3)), null));
			case "GetGeneralScreenList": return Table(Page(Rows(PublicScreens(F(p, 1), "", ""), null), F(p, 0)));
			case "GetGeneralScreenByCategory": return Table(Page(Rows(PublicScreens(F(p, 1), F(p, 2), ""), null), F(p, 0)));
			case "SearchGeneralScreenList": return Table(Page(Rows(PublicScreens(F(p, 1), "", F(p, 2)), null), F(p, 0)));
			case "SelectCategoryList": return Categories(null);
			case "GetCategoryList": return Categories(F(p, 0));
			case "GetMyLookeyList_Single": return LookeyList(F(p, 0));
			case "InsertMyLookeyWithLog": return InsertLookey(p);
			case "DeleteMyLookeyWithLog": return DeleteLookey(p);
			case "GetMyScreenListByLookey": return Table(Rows(OwnedBy(F(p, 0)), Rec("LookeyId", F(p, 1), "LookeyName", F(p, 2))));
			case "GetScreenInfo": return GetScreenInfo(p);
			case "UpdateManagerAgentScreenInfoWithLog": return UpdateManagerAgentScreenInfo(p);
			case "ExecuteAgentScreen": return ExecuteAgentScreen(p);
			case "GetPrivatePolicy": return seed.getString("PrivacyPolicy") + "^^" + seed.getString("Terms");
			case "GetMobileFaqList": return Table(faq.toArray(new Map[0]));
			case "GetBestTipList": return BestTips();
			case "GetUseExerciseListPaging": return ExercisePage(p);
			case "GetPaymentHistoryList": return Payments(F(p, 0));
			case "GetPushNoticeList": return PushNotice(F(p, 0));
			case "InsertMemberOperationLog": Log(mt, F(p, 0), F(p, 1), F(p, 6), F(p, 4), F(p, 5)); return Result("N", "");
			case "InsertFeedbackWithLog": return InsertFeedback(p);
			case "GetScreenReplyList": return ReplyList(F(p, 0));
			case "InsertScreenReplyWithLog": return InsertReply(p);
			default: return Result("Y", "Unknown MT " + mt);
		}
	}

	// ---------------------------------------------------------------- start-up, viewers, members

	private JSONObject CheckVersionDevice() throws Exception
	{
		JSONObject version = Json(versionInfo);
		version.put("ViewerDownloadUrl", Url(versionInfo.get("ViewerDownloadUrl")));
		version.put("ServiceHost", root);
		int total = 0;
		for(Map<String, String> s : screens)
			total += Integer.parseInt(s.get("ViewerCount"));
		Integer today = opensPerDay.get(Now().substring(0, 10));
		return new JSONObject().put("VersionInfo", version).put("NoticeInfo", Json(notice)).put("StatisticInfo",
			Json(Rec("RecentCount", String.valueOf(today == null ? 0 : today), "TotalCount", String.valueOf(total),
				"ScreenCount", String.valueOf(screens.size()))));
	}

	private JSONArray GetViewerUniqueInfo(String[] p)
	{
		Map<String, String> viewer = Find(viewers, "DeviceId", F(p, 0));
		if(viewer == null)
		{
			viewer = Rec("ViewerSeq", String.valueOf(nextViewer++), "DeviceId", F(p, 0), "GCMId", "", "MemberId", "");
			viewers.add(viewer);
		}
		viewer.put("Platform", F(p, 1));
		viewer.put("MemberId", Id(F(p, 2)));
		String[] info = { "AppVersion", "CVersion", "OsVersion", "Model", "Display", "Reserved", "Manufacturer" };
		for(int i = 0; i < info.length && i + 3 < p.length; i++)
			viewer.put(info[i], p[i + 3]);
		return new JSONArray().put("T").put(viewer.get("ViewerSeq"));
	}

	private JSONArray GetViewerGCMInfo(String[] p)
	{
		Map<String, String> viewer = Viewer(F(p, 0));
		if(viewer == null)
			return new JSONArray().put("F").put("Unknown viewer " + F(p, 0));
		viewer.put("GCMId", Id(F(p, 1)));
		viewer.put("MemberId", Id(F(p, 2)));
		return new JSONArray().put("T").put(viewer.get("ViewerSeq"));
	}

	private JSONObject CheckMemberLogin(String[] p) throws Exception
	{
		String type = F(p, 0), id = F(p, 1), key = F(p, 2);
		Map<String, String> member = Member(id);
		if(type.equals("FB"))
		{
			if(Empty(id) || Empty(key))
				return Login(null, "Facebook sign-in failed.");
			if(member == null)
				member = NewMember(id, "FB");
		}
		else if(member == null)
			return Login(null, "This e-mail is not registered.");
		else if(Empty(key) || !key.equals(F(p, 6).equals("Y") ? member.get("Temp") : member.get("Password")))
			return Login(null, "The password is incorrect.");
		if(!Empty(F(p, 4)))
			member.put("Birthday", F(p, 4));
		if(!Empty(F(p, 5)))
			member.put("Gender", F(p, 5));
		member.put("LanCode", F(p, 3));
		Log("CheckMemberLogin", member.get("MemberId"), type, "", F(p, 6), "");
		return Login(member, "");
	}

	private JSONObject Login(Map<String, String> member, String error) throws Exception
	{
		JSONObject r = Result(member == null ? "Y" : "N", error).put("SucessYN", member == null ? "N" : "Y");
		r.put("Temp", member == null ? "" : member.get("Temp"));
		if(member != null)
			r.put("AffiliatesKey", member.get("AffiliatesKey")).put("AdminYN", member.get("AdminYN"));
		return r;
	}

	private JSONObject CheckMemberSingUp(String[] p) throws Exception
	{
		if(Empty(F(p, 0)))
			return Result("Y", "No e-mail given.").put("MemberYN", "N").put("Temp", "");
		return Result("N", "").put("MemberYN", Member(F(p, 0)) == null ? "N" : "Y").put("Temp", "");
	}

	private JSONObject InsertMemberInfo(String[] p) throws Exception
	{
		String id = F(p, 0), password = F(p, 1), error = null;
		if(!id.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"))
			error = "Please enter a valid e-mail address.";
		else if(password.length() < 4)
			error = "The password must have at least 4 characters.";
		else if(Member(id) != null)
			error = "This e-mail is already registered.";
		if(error != null)
			return Result("Y", error).put("SucessYN", "N");
		Map<String, String> member = NewMember(id, "WD");
		member.put("Password", password);
		member.put("LanCode", F(p, 3));
		mails.add(Rec("To", id, "Subject", "Confirm your e-mail address", "Body", "Welcome, " + id + "."));
		return Result("N", "").put("SucessYN", "Y");
	}

	private JSONObject FindPassword(String[] p) throws Exception
	{
		Map<String, String> member = Member(F(p, 3));
		Log("FindPasswordWithLog", "", "", F(p, 2), "", F(p, 3));
		if(member == null || !member.get("LoginType").equals("WD"))
			return Result("Y", "This e-mail is not registered.");
		// The password mail is only recorded in mails; nothing is sent.
		mails.add(Rec("To", member.get("MemberId"), "Subject", "Your password", "Body", "Your password is " + member.get("Password")));
		return Result("N", "");
	}

	// ---------------------------------------------------------------- screen lists

	private JSONObject FriendScreens(String memberId) throws Exception
	{
		List<JSONObject> rows = new ArrayList<>();
		for(Map<String, String> l : lookeys)
			if(l.get("MemberId").equalsIgnoreCase(memberId))
				rows.addAll(Rows(OwnedBy(l.get("ScreenOwner")), Rec("LookeyId", l.get("LookeyId"), "LookeyName", l.get("LookeyName"))));
		return Table(rows);
	}

	private JSONObject BookmarkScreens(String memberId) throws Exception
	{
		List<JSONObject> rows = new ArrayList<>();
		for(Map<String, String> b : bookmarks)
			if(b.get("MemberId").equalsIgnoreCase(memberId) && Screen(b.get("AgentScreenId")) != null)
			{
				Map<String, String> extra = Rec("Seq", b.get("Seq"));
				if(!b.get("LookeyId").isEmpty())
					extra.putAll(Rec("LookeyId", b.get("LookeyId"), "LookeyName", b.get("LookeyName")));
				rows.addAll(Rows(List.of(Screen(b.get("AgentScreenId"))), extra));
			}
		return Table(rows);
	}

	private List<Map<String, String>> OwnedBy(String memberId)
	{
		List<Map<String, String>> list = new ArrayList<>();
		for(Map<String, String> s : screens)
			if(s.get("MemberId").equalsIgnoreCase(memberId))
				list.add(s);
		return list;
	}

	/** Public screens ("A") in the category (or a sub-category) and matching the keyword; "P" = most liked first, else newest first. */
	private List<Map<String, String>> PublicScreens(String sort, String categoryId, String keyword)
	{
		List<Map<String, String>> list = new ArrayList<>();
		String word = keyword.toLowerCase();
		for(Map<String, String> s : screens)
			if(s.get("PublicFlag").equals("A") && (categoryId.isEmpty() || InCategory(s.get("CategoryId"), categoryId))
				&& (s.get("Title") + " " + s.get("Description") + " " + s.get("MemberId")).toLowerCase().contains(word))
				list.add(s);
		Comparator<Map<String, String>> newest = Comparator.comparing((Map<String, String> s) -> s.get("LastExcuteDate"))
			.thenComparing(s -> Integer.parseInt(s.get("AgentScreenId")));
		Comparator<Map<String, String>> popular = Comparator.comparing((Map<String, String> s) -> Integer.parseInt(Likes(s)))
			.thenComparing(s -> Integer.parseInt(s.get("ViewerCount")));
		list.sort((sort.equals("P") ? popular : newest).reversed());
		return list;
	}

	private boolean InCategory(String screenCategory, String categoryId)
	{
		for(Map<String, String> c = Category(screenCategory); c != null; c = Category(c.get("ParentId")))
		{
			if(c.get("CategoryId").equals(categoryId))
				return true;
			if(c.get("ParentId").equals(c.get("CategoryId")))
				break;
		}
		return false;
	}

	/** The old list's paging: 10 rows after the row numbered rowNum ("0" = first page). */
	private List<JSONObject> Page(List<JSONObject> rows, String rowNum)
	{
		int from = Math.min(rows.size(), Math.max(0, Integer.parseInt(Empty(rowNum) ? "0" : rowNum)));
		return rows.subList(from, Math.min(rows.size(), from + 10));
	}

	/** One list row per screen with every key the list screens read, plus the extra keys given. */
	private List<JSONObject> Rows(List<Map<String, String>> list, Map<String, String> extra) throws Exception
	{
		List<JSONObject> rows = new ArrayList<>();
		for(Map<String, String> s : list)
		{
			JSONObject r = new JSONObject().put("RowNo", String.valueOf(rows.size() + 1));
			for(String k : new String[] { "AgentScreenId", "ScreenType", "Platform", "AgentKey", "Title", "Description", "CategoryId",
				"MemberId", "LastExcuteDate", "CamYN", "PublicFlag", "ViewerCount", "LimitViewer", "StatusCmd", "ScreenPassword" })
				r.put(k, s.get(k));
			Map<String, String> c = Category(s.get("CategoryId"));
			String name = c == null ? "" : c.get("Name"), icon = c == null ? "etc" : c.get("Icon");
			r.put("CategoryName", name).put("CategoryEngName", name).put("CategoryChinaName", name).put("CategoryJapaneseName", name);
			r.put("CategoryIconName", "category_" + icon + "_preview.png");
			r.put("PrivacyYN", s.get("ScreenPassword").isEmpty() ? "N" : "Y");
			r.put("RecommandCount", Likes(s)).put("ConnectionCount", Connections(s)).put("CommentCount", Comments(s));
			r.put("P2PUrl", p2pHost).put("P2PPort", p2pPort).put("Relay2Url", root + "/Relay2/");
			if(extra != null)
				for(Map.Entry<String, String> e : extra.entrySet())
					r.put(e.getKey(), e.getValue());
			rows.add(r);
		}
		return rows;
	}

	private JSONObject Categories(String parentId) throws Exception
	{
		List<Map<String, String>> list = new ArrayList<>(categories);
		list.sort(Comparator.comparing((Map<String, String> c) -> Integer.parseInt(c.get("SortOrder"))));
		List<Map<String, String>> rows = new ArrayList<>();
		for(Map<String, String> c : list)
			if(parentId == null || c.get("ParentId").equals(parentId))
			{
				String name = c.get("Name");
				rows.add(Rec("CategoryId", c.get("CategoryId"), "CategoryName", name, "CategoryEngName", name,
					"CategoryChinaName", name, "CategoryJapaneseName", name,
					"HaveScreenCnt", String.valueOf(PublicScreens("R", c.get("CategoryId"), "").size()),
					"Depth", c.get("Depth"), "ParentId", c.get("ParentId"), "SortOrder", c.get("SortOrder"), "CreateDate", c.get("CreateDate"),
					"CategoryOnIconName", "category_" + c.get("Icon") + "_on_category.png",
					"CategoryOffIconName", "category_" + c.get("Icon") + "_off_category.png"));
			}
		return Table(rows.toArray(new Map[0]));
	}

	// ---------------------------------------------------------------- one screen (viewer side)

	private JSONObject SelectScreenInfo(String[] p) throws Exception
	{
		Map<String, String> s = Screen(F(p, 0));
		if(s == null)
			return Result("Y", "This screen does not exist.");
		String viewerSeq = F(p, 1), memberId = F(p, 2);
		s.put("ViewerCount", String.valueOf(Integer.parseInt(s.get("ViewerCount")) + 1));
		if(!Empty(viewerSeq))
			s.put("Viewers", s.getOrDefault("Viewers", "") + "," + viewerSeq + ",");
		opensPerDay.merge(Now().substring(0, 10), 1, Integer::sum);
		Log("SelectScreenInfo", memberId, F(p, 3), viewerSeq, s.get("AgentScreenId"), "");
		JSONObject info = new JSONObject();
		for(String k : new String[] { "AgentScreenId", "AgentKey", "AgentVersion", "PublicFlag", "TransferType", "Interval", "ScreenType",
			"Platform", "CamYN", "MotionDetectionYN", "LEDYN", "TimeZone", "AffiliatesKey", "MemberId", "MonitoringType", "Title",
			"Description", "ViewerCount", "StatusCmd" })
			info.put(k, s.get(k));
		Map<String, String> lookey = Lookey(memberId, s.get("MemberId"));
		Map<String, String> c = Category(s.get("CategoryId"));
		info.put("LastestAgentVersion", versionInfo.get("LastestAgentVersion"));
		info.put("LookeyId", lookey == null ? "" : lookey.get("LookeyId")).put("LookeyName", lookey == null ? "" : lookey.get("LookeyName"));
		info.put("RecommandCount", Likes(s)).put("ConnectionCount", Connections(s)).put("CategoryName", c == null ? "" : c.get("Name"));
		info.put("ExcuteDisplay", s.get("StatusCmd").equals("R") ? "Running since " + s.get("LastExcuteDate") + " UTC" : "Stopped");
		JSONObject me = new JSONObject().put("BookMarkYN", Bookmark(memberId, s) == null ? "N" : "Y")
			.put("RecommandYN", Like(memberId, s) == null ? "N" : "Y");
		return new JSONObject().put("ScreenInfo", info).put("MemberInfo", me);
	}

	private JSONArray CheckScreenInfo(String[] p)
	{
		Map<String, String> s = Screen(F(p, 0));
		if(s == null)
			return new JSONArray(List.of("Y", "This screen does not exist.", "S", "", "", "", "", "", "", "", "", ""));
		return new JSONArray(List.of("N", "", s.get("StatusCmd").equals("R") ? "R" : "S", "", s.get("CamYN"), s.get("PublicFlag"),
			s.get("ScreenPassword"), s.get("MotionDetectionYN"), "", s.get("TransferType"), s.get("LEDYN"), s.get("Interval")));
	}

	private JSONArray CheckViewerAgent(String[] p)
	{
		Map<String, String> s = Screen(F(p, 0));
		return s == null ? new JSONArray().put("F") : new JSONArray().put("T").put(s.get("StatusCmd"));
	}

	private JSONObject UpdateAgentScreenValue(String[] p) throws Exception
	{
		Map<String, String> s = Owned(p, F(p, 5));
		if(s == null)
			return Result("Y", "Only the owner can change this screen.");
		if(!F(p, 7).equals("LSDLD") && !F(p, 7).equals("LSDLDC"))
			return Result("Y", "Unknown value " + F(p, 7));
		s.put("LEDYN", F(p, 7).equals("LSDLD") ? "Y" : "N");
		return Result("N", "");
	}

	private JSONArray UpdateAgentScreenInfo(String[] p)
	{
		Map<String, String> s = Screen(F(p, 0));
		if(s == null || !F(p, 1).matches("[YN]"))
			return new JSONArray().put("F").put("The setting was not changed.");
		s.put("MotionDetectionYN", F(p, 1));
		return new JSONArray().put("T").put(F(p, 1));
	}

	private JSONObject SaveRecommand(String[] p) throws Exception
	{
		Map<String, String> s = Screen(F(p, 6));
		if(s == null || Member(F(p, 0)) == null)
			return Result("Y", "Please log in first.").put("RecommandCount", s == null ? "0" : Likes(s));
		Map<String, String> like = Like(F(p, 0), s);
		if(F(p, 5).equals("Y") && like == null)
			likes.add(Rec("MemberId", Member(F(p, 0)).get("MemberId"), "AgentScreenId", s.get("AgentScreenId")));
		if(F(p, 5).equals("N") && like != null)
			likes.remove(like);
		return Result("N", "").put("RecommandCount", Likes(s));
	}

	private JSONObject SaveBookmark(String[] p) throws Exception
	{
		Map<String, String> s = Screen(F(p, 6));
		if(s == null || Member(F(p, 0)) == null)
			return Result("Y", "Please log in first.");
		Map<String, String> b = Bookmark(F(p, 0), s);
		if(F(p, 5).equals("Y") && b == null)
			bookmarks.add(Rec("Seq", Seq(), "MemberId", Member(F(p, 0)).get("MemberId"), "AgentScreenId", s.get("AgentScreenId"),
				"LookeyId", Id(F(p, 7)), "LookeyName", Id(F(p, 8))));
		if(F(p, 5).equals("N") && b != null)
			bookmarks.remove(b);
		return Result("N", "");
	}

	private JSONArray DeleteBookmark(String[] p)
	{
		for(Map<String, String> b : bookmarks)
			if(b.get("Seq").equals(F(p, 0)) && b.get("MemberId").equalsIgnoreCase(F(p, 1)))
			{
				bookmarks.remove(b);
				return new JSONArray().put("T");
			}
		return new JSONArray().put("F");
	}

	private JSONObject InsertReport(String[] p) throws Exception
	{
		if(Screen(F(p, 5)) == null || Member(F(p, 0)) == null)
			return Result("Y", "Please log in first.");
		reports.add(Rec("Seq", Seq(), "AgentScreenId", F(p, 5), "MemberId", F(p, 6), "Contents", F(p, 7), "CreateDate", Now()));
		return Result("N", "");
	}

	private JSONObject SendPushOwnerViewer(String[] p) throws Exception
	{
		Map<String, String> s = Screen(F(p, 1));
		if(s == null)
			return Result("Y", "This screen does not exist.");
		Push(s.get("MemberId"), F(p, 0) + (Empty(F(p, 2)) ? "" : SEP + F(p, 2)));
		return Result("N", "");
	}

	// ---------------------------------------------------------------- replies of public screens

	private JSONObject ReplyList(String agentScreenId)
	{
		List<Map<String, String>> list = new ArrayList<>();
		for(Map<String, String> r : replies)
			if(r.get("AgentScreenId").equals(agentScreenId))
				list.add(r);
		return Table(list.toArray(new Map[0]));
	}

	private JSONObject InsertReply(String[] p) throws Exception
	{
		Map<String, String> s = Screen(F(p, 5));
		String text = F(p, 6);
		if(s == null || Member(F(p, 0)) == null)
			return Result("Y", "Please log in first.");
		if(text.trim().isEmpty())
			return Result("Y", "Please enter a reply.");
		String target = "";
		for(Map<String, String> m : members)
			if(text.startsWith(m.get("MemberId")))
				target = m.get("MemberId");
		String writer = Member(F(p, 0)).get("MemberId");
		replies.add(Rec("Seq", Seq(), "AgentScreenId", s.get("AgentScreenId"), "MemberId", writer, "TargetMemberId", target,
			"Contents", text, "CreateDate", Now(), "ImageUrl", ""));
		if(!writer.equalsIgnoreCase(s.get("MemberId")))
			Push(s.get("MemberId"), "PTVCOMMENT" + SEP + writer);
		return Result("N", "").put("CommentCount", Comments(s));
	}

	// ---------------------------------------------------------------- lookeys

	private JSONObject LookeyList(String memberId)
	{
		List<Map<String, String>> list = new ArrayList<>();
		Map<String, String> me = Member(memberId);
		if(me != null)
			list.add(Rec("MemberId", me.get("MemberId"), "ScreenOwner", me.get("MemberId"), "LookeyId", "0",
				"LookeyName", me.get("MemberId"), "HaveScreenCnt", String.valueOf(OwnedBy(memberId).size())));
		for(Map<String, String> l : lookeys)
			if(l.get("MemberId").equalsIgnoreCase(memberId))
			{
				Map<String, String> row = Rec("HaveScreenCnt", String.valueOf(OwnedBy(l.get("ScreenOwner")).size()));
				row.putAll(l);
				list.add(row);
			}
		return Table(list.toArray(new Map[0]));
	}

	private JSONObject InsertLookey(String[] p) throws Exception
	{
		Map<String, String> me = Member(F(p, 5)), owner = Member(F(p, 6));
		String name = F(p, 7), error = null;
		if(me == null)
			error = "Please log in first.";
		else if(owner == null)
			error = "This e-mail is not registered.";
		else if(owner == me)
			error = "You cannot add your own e-mail.";
		else if(Lookey(me.get("MemberId"), owner.get("MemberId")) != null)
			error = "This e-mail is already in your list.";
		else if(name.length() < 4)
			error = "The screen key name needs at least 4 characters.";
		if(error != null)
			return Result("Y", error);
		lookeys.add(Rec("LookeyId", Seq(), "MemberId", me.get("MemberId"), "ScreenOwner", owner.get("MemberId"),
			"LookeyName", name, "CreateDate", Now()));
		return Result("N", "");
	}

	private JSONObject DeleteLookey(String[] p) throws Exception
	{
		for(Map<String, String> l : lookeys)
			if(l.get("LookeyId").equals(F(p, 5)) && l.get("MemberId").equalsIgnoreCase(F(p, 6)))
			{
				lookeys.remove(l);
				return Result("N", "");
			}
		return Result("Y", "This screen key does not exist.");
	}

	// ---------------------------------------------------------------- agent management (owner)

	private JSONObject GetScreenInfo(String[] p) throws Exception
	{
		Map<String, String> s = Screen(F(p, 0));
		if(s == null)
			return Table();
		Map<String, String> row = new ConcurrentHashMap<>(s);
		row.remove("Viewers");
		Map<String, String> owner = Member(s.get("MemberId"));
		return Table(row).put("Table1", new JSONArray().put(Json(Rec("PremiumYN", owner == null ? "N" : owner.get("PremiumYN")))));
	}

	private JSONObject UpdateManagerAgentScreenInfo(String[] p) throws Exception
	{
		Map<String, String> s = Owned(p, F(p, 6));
		if(s == null)
			return Result("Y", "Only the owner can change this screen.");
		String[] keys = { "PublicFlag", "StealthYN", "ScreenPassword", "LockYN", "CamYN", "BlackBoxYN", "MotionDetectionYN",
			"PushNotificationYN", "CloudYN", "SoundDetectionYN", "SoundDetectionPushNotificationYN", "LEDYN", "FadeYN" };
		for(int i = 0; i < keys.length; i++)
			s.put(keys[i], F(p, 7 + i));
		return Result("N", "");
	}

	private JSONObject ExecuteAgentScreen(String[] p) throws Exception
	{
		Map<String, String> s = Screen(F(p, 0));
		if(s == null || Member(F(p, 3)) == null || !s.get("MemberId").equalsIgnoreCase(F(p, 3)))
			return Result("Y", "Only the owner can start or stop this screen.");
		if(Empty(F(p, 1)) || !F(p, 1).equals(s.get("GCMClientId")))
			return Result("Y", "The agent device cannot be reached.");
		// The start or stop command only goes into pushes; no device is contacted.
		pushes.add(Rec("GCMId", F(p, 1), "Message", "ExecuteAgentScreen" + SEP + s.get("AgentScreenId") + SEP + F(p, 2)));
		// the stand-in agent obeys at once
		s.put("StatusCmd", F(p, 2).equals("Y") ? "R" : "S");
		if(F(p, 2).equals("Y"))
			s.put("LastExcuteDate", Now());
		return Result("N", "");
	}

	// ---------------------------------------------------------------- content

	private JSONObject BestTips()
	{
		List<Map<String, String>> list = new ArrayList<>();
		for(Map<String, String> t : bestTips)
			list.add(Rec("Title", t.get("Title"), "WebUrl", Url(t.get("WebUrl"))));
		return Table(list.toArray(new Map[0]));
	}

	private JSONObject ExercisePage(String[] p) throws Exception
	{
		int page = Math.max(1, Integer.parseInt(Empty(F(p, 0)) ? "1" : F(p, 0)));
		List<Map<String, String>> list = new ArrayList<>();
		for(int i = (page - 1) * 10; i < Math.min(bestTips.size(), page * 10); i++)
			list.add(Rec("rowNo", String.valueOf(i + 1), "BoardId", String.valueOf(i + 1), "BoardTitle", bestTips.get(i).get("Title"),
				"FilePath", Url(bestTips.get(i).get("WebUrl")), "Ido", "", "BoardCount", "0", "CommentCount", "0", "CreateDate", started));
		return Table(list.toArray(new Map[0])).put("Table1", new JSONArray().put(Json(Rec("Cnt", String.valueOf(bestTips.size())))));
	}

	private JSONObject Payments(String memberId)
	{
		List<Map<String, String>> list = new ArrayList<>();
		for(Map<String, String> pay : payments)
			if(pay.get("MemberId").equalsIgnoreCase(memberId))
				list.add(pay);
		return Table(list.toArray(new Map[0]));
	}

	private JSONObject PushNotice(String noticeId) throws Exception
	{
		for(Map<String, String> n : pushNotices)
			if(n.get("NoticeId").equals(noticeId))
				return Json(Rec("ActionType", n.get("ActionType"), "Title", n.get("Title"), "Content", n.get("Content"),
					"LinkUrl", n.get("LinkUrl").isEmpty() ? "" : Url(n.get("LinkUrl"))));
		return Result("Y", "This notice does not exist.");
	}

	private JSONObject InsertFeedback(String[] p) throws Exception
	{
		if(F(p, 6).trim().isEmpty())
			return Result("Y", "Please enter your message.");
		feedback.add(Rec("Seq", Seq(), "MemberId", F(p, 5), "Contents", F(p, 6), "CreateDate", Now()));
		return Result("N", "");
	}

	/** A web page under the web root (user guide, seeded pages, uploaded files); null if none. */
	byte[] page(String path) throws Exception
	{
		if(uploads.containsKey(path))
			return uploads.get(path);
		String title = null, body = null;
		Matcher m = Pattern.compile("/Front/UserGuide/MobileMenual([1-9])(_cn|_en)?\\.html").matcher(path);
		JSONArray guide = seed.getJSONArray("UserGuide");
		if(m.matches() && Integer.parseInt(m.group(1)) <= guide.length())
		{
			title = "User guide step " + m.group(1);
			body = guide.getString(Integer.parseInt(m.group(1)) - 1);
		}
		else if(seed.getJSONObject("Pages").has(path))
		{
			title = seed.getJSONObject("Pages").getJSONObject(path).getString("Title");
			body = seed.getJSONObject("Pages").getJSONObject(path).getString("Body");
		}
		if(title == null)
			return null;
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body
			+ "</p></body></html>").getBytes("UTF-8");
	}

	/** Keeps an uploaded file and answers with the URL it is served under. */
	synchronized String upload(String fileName, byte[] data) throws Exception
	{
		if(fileName == null || data == null || data.length == 0)
			return Result("Y", "No file was uploaded.").toString();
		String name = Seq() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		uploads.put("/Upload/Audio/" + name, data);
		return Result("N", "").put("FileName", name).put("FilePath", root + "/Upload/Audio/" + name).toString();
	}

	// ---------------------------------------------------------------- helpers

	Map<String, String> ScreenByKey(String agentKey)
	{
		return Find(screens, "AgentKey", agentKey);
	}

	private Map<String, String> NewMember(String id, String loginType)
	{
		Map<String, String> m = Rec("MemberId", id, "LoginType", loginType, "Password", "", "AffiliatesKey", "WD", "AdminYN", "N",
			"PremiumYN", "N", "Birthday", "", "Gender", "", "LanCode", "", "CreateDate", Now(),
			"Temp", String.format("%016x%016x", random.nextLong(), random.nextLong()));
		members.add(m);
		return m;
	}

	private Map<String, String> Member(String id)
	{
		return Empty(id) ? null : Find(members, "MemberId", id);
	}

	private Map<String, String> Viewer(String seq)
	{
		return Find(viewers, "ViewerSeq", seq);
	}

	private Map<String, String> Screen(String id)
	{
		return Find(screens, "AgentScreenId", id);
	}

	private Map<String, String> Category(String id)
	{
		return Find(categories, "CategoryId", id);
	}

	/** The first record whose key equals value (ignoring case). */
	private static Map<String, String> Find(List<Map<String, String>> list, String key, String value)
	{
		for(Map<String, String> r : list)
			if(r.get(key).equalsIgnoreCase(value))
				return r;
		return null;
	}

	/** The screen if the "…WithLog" caller (PV field 1) is its owner. */
	private Map<String, String> Owned(String[] p, String agentScreenId)
	{
		Map<String, String> s = Screen(agentScreenId);
		return s != null && Member(F(p, 0)) != null && s.get("MemberId").equalsIgnoreCase(F(p, 0)) ? s : null;
	}

	private Map<String, String> Lookey(String memberId, String owner)
	{
		for(Map<String, String> l : lookeys)
			if(l.get("MemberId").equalsIgnoreCase(memberId) && l.get("ScreenOwner").equalsIgnoreCase(owner))
				return l;
		return null;
	}

	private Map<String, String> Bookmark(String memberId, Map<String, String> s)
	{
		for(Map<String, String> b : bookmarks)
			if(b.get("MemberId").equalsIgnoreCase(memberId) && b.get("AgentScreenId").equals(s.get("AgentScreenId")))
				return b;
		return null;
	}

	private Map<String, String> Like(String memberId, Map<String, String> s)
	{
		for(Map<String, String> l : likes)
			if(l.get("MemberId").equalsIgnoreCase(memberId) && l.get("AgentScreenId").equals(s.get("AgentScreenId")))
				return l;
		return null;
	}

	/** RecommandCount: the seeded count plus the likes given here. */
	private String Likes(Map<String, String> s)
	{
		int n = Integer.parseInt(s.get("RecommandCount"));
		for(Map<String, String> l : likes)
			if(l.get("AgentScreenId").equals(s.get("AgentScreenId")))
				n++;
		return String.valueOf(n);
	}

	/** ConnectionCount: how many different viewers opened the screen. */
	private String Connections(Map<String, String> s)
	{
		List<String> seen = new ArrayList<>();
		for(String v : s.getOrDefault("Viewers", "").split(","))
			if(!v.isEmpty() && !seen.contains(v))
				seen.add(v);
		return String.valueOf(seen.size());
	}

	private String Comments(Map<String, String> s)
	{
		int n = 0;
		for(Map<String, String> r : replies)
			if(r.get("AgentScreenId").equals(s.get("AgentScreenId")))
				n++;
		return String.valueOf(n);
	}

	/** Records a push to every device the member is signed in on. */
	private void Push(String memberId, String message)
	{
		// No device receives anything here: each push is only appended to pushes, with one record
		// for each non-empty GCM id that gcmIds finds for the member.
		for(String gcmId : gcmIds(memberId))
			pushes.add(Rec("GCMId", gcmId, "Message", message));
	}

	private void Log(String mt, String memberId, String loginType, String viewerSeq, String code, String value)
	{
		logs.add(Rec("MT", mt, "MemberId", memberId, "LoginType", loginType, "ViewerSeq", viewerSeq, "Code", code, "Value", value,
			"CreateDate", Now()));
	}

	private String Url(String path)
	{
		return path.startsWith("/") ? root + path : path;
	}

	private String Seq()
	{
		return String.valueOf(nextSeq++);
	}

	/** PV field i (0-based), "" when the request has fewer fields. */
	private static String F(String[] p, int i)
	{
		return i < p.length ? p[i] : "";
	}

	/** "" for the text "null" the app sends for a missing value. */
	private static String Id(String value)
	{
		return value.equals("null") ? "" : value;
	}

	private static boolean Empty(String value)
	{
		return value == null || value.isEmpty() || value.equals("null");
	}

	static String Now()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static JSONObject Result(String errorYN, String message)
	{
		return Json(Rec("ErrorYN", errorYN, "ErrorMessage", message));
	}

	@SafeVarargs
	private static JSONObject Table(Map<String, String>... rows)
	{
		List<JSONObject> list = new ArrayList<>();
		for(Map<String, String> r : rows)
			list.add(Json(r));
		return Table(list);
	}

	private static JSONObject Table(List<JSONObject> rows)
	{
		try
		{
			return new JSONObject().put("Table", new JSONArray(rows));
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static JSONObject Json(Map<String, String> rec)
	{
		return new JSONObject(rec);
	}

	static Map<String, String> Rec(String... keysAndValues)
	{
		Map<String, String> rec = new ConcurrentHashMap<>();
		for(int i = 0; i < keysAndValues.length; i += 2)
			rec.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		return rec;
	}

	private static Map<String, String> Rec(JSONObject o) throws Exception
	{
		Map<String, String> rec = new ConcurrentHashMap<>();
		for(Iterator<String> keys = o.keys(); keys.hasNext();)
		{
			String k = keys.next();
			rec.put(k, o.getString(k));
		}
		return rec;
	}

	private static List<Map<String, String>> SeedList(JSONObject seed, String name) throws Exception
	{
		List<Map<String, String>> list = new ArrayList<>();
		JSONArray a = seed.getJSONArray(name);
		for(int i = 0; i < a.length(); i++)
			list.add(Rec(a.getJSONObject(i)));
		return list;
	}
}
