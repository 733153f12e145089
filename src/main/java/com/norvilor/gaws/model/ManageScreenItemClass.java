/*
 * Holds one screen row for a management view as String properties covering type, platform, row
 * number, agent identifiers, title, category, counts, status, dates, flags and monitor index.
 * Values are written through SetX methods and read through GetX methods with no validation or
 * conversion, and all fields start null. Every number and date is kept as text, so callers parse
 * before any arithmetic or ordering. Unlike ScreenItemClass, it carries Platform and has no P2P,
 * password, sequence or comment-count fields.
 */
package com.norvilor.gaws.model;

public class ManageScreenItemClass {

	private String ScreenType;
	private String Platform;
	
	/**
	 * RowNo is text, so ordering rows by it as strings puts "10" before "2"; parse it to compare
	 * positions.
	 */
	private String RowNo;
	private String LookeyId;
	
	/**
	 * AgentScreenId and AgentKey are held side by side but independently; setting one does not
	 * touch the other.
	 */
	private String AgentScreenId;
	private String AgentKey;
	
	private String Title;
	private String Desription;
	private String CategoryId;
	private String CategoryName;

	/**
	 * ViewerCount and LimitCount are both text. To test whether viewers have reached the limit,
	 * parse both first, for example "5" and "5" give 5 >= 5, and handle null or non-numeric
	 * values, which Integer.parseInt rejects.
	 */
	private String ViewerCount;
	private String LimitCount;
	private String RecommandCount;
	private String StatusCmd;
	
	/**
	 * StartDate, EndDate and LastExcuteDate are plain strings with no format enforced; comparing
	 * them as text orders them correctly only if every value uses the same fixed-width,
	 * most-significant-first layout.
	 */
	private String StartDate;
	private String EndDate;
	private String LastExcuteDate;
	private String PublicFlag;
	
	private String CamYN;
	private String MonitorIndex;
	private String PrivacyYN;
	private String LastAgentTime;
	private String LookeyName;
	

	public void SetScreenType(String ScreenType)		{this.ScreenType = ScreenType; }
	public void SetPlatform(String Platform)		{this.Platform = Platform; }

	public void SetRowNo(String RowNo)		{this.RowNo = RowNo; }
	public void SetLookeyId(String LookeyId)		{this.LookeyId = LookeyId; }
	
	public void SetAgentScreenId(String AgentScreenId)		{this.AgentScreenId = AgentScreenId; }
	public void SetAgentKey(String AgentKey)		{this.AgentKey = AgentKey; }
	
	public void SetTitle(String Title)		{this.Title = Title; }
	public void SetDesription(String Desription)		{this.Desription = Desription; }
	public void SetCategoryId(String CategoryId)		{this.CategoryId = CategoryId; }
	public void SetCategoryName(String CategoryName)		{this.CategoryName = CategoryName; }
	
	public void SetViewerCount(String ViewerCount){this.ViewerCount = ViewerCount;}
	public void SetLimitCount(String LimitCount)		{this.LimitCount = LimitCount; }
	public void SetRecommandCount(String RecommandCount)		{this.RecommandCount = RecommandCount; }
	public void SetStatusCmd(String StatusCmd)		{this.StatusCmd = StatusCmd; }
	public void SetStartDate(String StartDate)		{this.StartDate = StartDate; }
	public void SetEndDate(String EndDate)		{this.EndDate = EndDate; }
	public void SetLastExcuteDate(String LastExcuteDate)		{this.LastExcuteDate = LastExcuteDate; }
	public void SetPublicFlag(String PublicFlag)		{this.PublicFlag = PublicFlag; }
	public void SetCamYN(String CamYN)		{this.CamYN = CamYN; }
	public void SetMonitorIndex(String MonitorIndex)		{this.MonitorIndex = MonitorIndex; }
	public void SetPrivacyYN(String PrivacyYN)		{this.PrivacyYN = PrivacyYN; }
	
	public void SetLastAgentTime(String LastAgentTime)		{this.LastAgentTime = LastAgentTime; }
	
	public String GetAgentScreenId()          {return this.AgentScreenId;}
	public String GetScreenType()          {return this.ScreenType;}
	public String GetPlatform()          {return this.Platform;}
	public String GetAgentKey()          {return this.AgentKey;}
	
    public String GetRowNo() 			 {return RowNo; }
    public String GetLookeyId() 			 {return LookeyId; }
    
	public String GetTitle()			 {return Title; }
	public String GetDesription()		 {return Desription; }
	public String GetCategoryId()		 {return CategoryId; }
	public String GetCategoryName()		 {return CategoryName; }
	
	public String GetViewerCount()		 {return ViewerCount; }
	public String GetLimitCount()		 {return LimitCount; }
	public String GetRecommandCount()	 {return RecommandCount; }
	public String GetStatusCmd()		 {return StatusCmd; }
	public String GetStartDate()		 {return StartDate; }
	public String GetEndDate()			 {return EndDate; }
	public String GetLastExcuteDate()	 {return LastExcuteDate; }
	public String GetPublicFlag()		 {return PublicFlag; }
	public String GetCamYN()			 {return CamYN; }
	public String GetMonitorIndex()		 {return MonitorIndex; }
	public String GetPrivacyYN()		 {return PrivacyYN; }
	
	public String GetLastAgentTime()      {return LastAgentTime; }
	
}
