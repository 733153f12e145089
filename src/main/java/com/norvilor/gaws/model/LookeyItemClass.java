/*
 * Holds a Lookey record as twelve String properties, split into an unsuffixed set of six and a
 * matching set whose names end in 1, with the same names and types as GCMMessageClass. Setters
 * store values as given and getters return them, with no checks, conversion or defaults, so every
 * property is null until it is set.
 */
package com.norvilor.gaws.model;

public class LookeyItemClass {

	private String MemberId;
	private String ScreenOwner;
	private String LookeyId;
	private String LookeyName;
	/**
	 * HaveScreenCnt is text; to add or compare counts, parse it first, for example "12" becomes
	 * 12, and guard against null, which Integer.parseInt rejects.
	 */
	private String HaveScreenCnt;
	private String CreateDate;
	
	/**
	 * This is a second, independent entry; no method links it to the fields above.
	 */
	private String MemberId1;
	private String ScreenOwner1;
	private String LookeyId1;
	private String LookeyName1;
	private String HaveScreenCnt1;
	private String CreateDate1;
	
	public void SetMemberId(String MemberId)		{this.MemberId = MemberId; }
	public void SetScreenOwner(String ScreenOwner)		{this.ScreenOwner = ScreenOwner; }
	public void SetLookeyId(String LookeyId)		{this.LookeyId = LookeyId; }
	public void SetLookeyName(String LookeyName)		{this.LookeyName = LookeyName; }
	public void SetHaveScreenCnt(String HaveScreenCnt)		{this.HaveScreenCnt = HaveScreenCnt; }
	public void SetCreateDate(String CreateDate)		{this.CreateDate = CreateDate; }
	
	public void SetMemberId1(String MemberId1)		{this.MemberId1 = MemberId1; }
	public void SetScreenOwner1(String ScreenOwner1)		{this.ScreenOwner1 = ScreenOwner1; }
	public void SetLookeyId1(String LookeyId1)		{this.LookeyId1 = LookeyId1; }
	public void SetLookeyName1(String LookeyName1)		{this.LookeyName1 = LookeyName1; }
	public void SetHaveScreenCnt1(String HaveScreenCnt1)		{this.HaveScreenCnt1 = HaveScreenCnt1; }
	public void SetCreateDate1(String CreateDate1)		{this.CreateDate1 = CreateDate1; }
	
	public String GetMemberId()		{return MemberId; }
	public String GetScreenOwner()		{return ScreenOwner; }
	public String GetLookeyId()		{return LookeyId; }
	public String GetLookeyName()		{return LookeyName; }
	public String GetHaveScreenCnt()		{return HaveScreenCnt; }
	public String GetCreateDate()		{return CreateDate; }
	
	public String GetMemberId1()		{return MemberId1; }
	public String GetScreenOwner1()		{return ScreenOwner1; }
	public String GetLookeyId1()		{return LookeyId1; }
	public String GetLookeyName1()		{return LookeyName1; }
	public String GetHaveScreenCnt1()		{return HaveScreenCnt1; }
	public String GetCreateDate1()		{return CreateDate1; }
	
}
