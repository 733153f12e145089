/*
 * Holds one screen record as Strings. It covers listing fields such as title, category and counts,
 * agent, Lookey and member identifiers, P2P and relay connection fields, a screen password, and
 * icon, connection and comment counts. Each property has a SetX method that stores its argument as
 * given and a GetX method that returns it, with no validation or conversion. Fields start null, so
 * a getter returns null for anything no setter has filled. Unlike ManageScreenItemClass, it has no
 * Platform field.
 */
package com.norvilor.gaws.model;

public class ScreenItemClass {

	private String ScreenType;
	
	/**
	 * RowNo is text; sorting rows by it as strings would put "10" before "2", so parse it before
	 * comparing.
	 */
	private String RowNo;
	
	/**
	 * AgentScreenId and AgentKey are independent; no method derives or checks one from the other.
	 */
	private String AgentScreenId;
	private String AgentKey;
	
	private String Title;
	private String Desription;
	private String CategoryId;
	private String CategoryName;

	/**
	 * ViewerCount, LimitCount and RecommandCount are text, so comparing viewers to the limit needs
	 * parsing. For example, "3" and "10" become 3 < 10, whereas string comparison would rank "3"
	 * greater.
	 */
	private String ViewerCount;
	private String LimitCount;
	private String RecommandCount;
	private String StatusCmd;
	
	/**
	 * The date fields carry no format rule, so text comparison orders them only when every value
	 * shares one fixed-width layout.
	 */
	private String StartDate;
	private String EndDate;
	private String LastExcuteDate;
	private String PublicFlag;
	
	private String CamYN;
	private String MonitorIndex;
	private String PrivacyYN;
	private String LastAgentTime;
	/**
	 * LookeyId, LookeyName and MemberId are set separately, so a caller must keep the id and the
	 * name in step.
	 */
	private String LookeyId;
	private String LookeyName;
	private String MemberId;
	
	/**
	 * P2PPort is a String; opening a socket needs it parsed to a number from 0 to 65535, and a
	 * null or non-numeric value fails Integer.parseInt.
	 */
	private String P2PUrl;
	private String P2PPort;
	private String Relay2Url;
	
	private String ScreenPassword;
	/**
	 * Seq is text, so ordering by it needs parsing, as with RowNo.
	 */
	private String Seq;
	
	private String CategoryIconName;
	/**
	 * ConnectionCount and CommentCount are text too. Incrementing one means parsing it, adding one
	 * and storing the result back through its setter, for example "4" becomes "5".
	 */
	private String ConnectionCount;
	private String CommentCount;

	public void SetScreenType(String ScreenType)		{this.ScreenType = ScreenType; }
	
    public void SetRowNo(String RowNo) 			         {this.RowNo = RowNo; }
	
	public void SetAgentScreenId(String AgentScreenId)		{this.AgentScreenId = AgentScreenId; }
	public void SetAgentKey(String AgentKey)		{this.AgentKey = AgentKey; }
	
	public void SetTitle(String Title)		{this.Title = Title; }
	public void SetDesription(String Desription)		{this.Desription = Desription; }
	public void SetCategoryId(String CategoryId)		{this.CategoryId = CategoryId; }
	public void SetCategoryName(String CategoryName)		{this.CategoryName = CategoryName; }
	
	public void SetViewerCount(String ViewerCount)		{this.ViewerCount = ViewerCount; }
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
	
	public void SetLookeyId(String LookeyId)		{this.LookeyId = LookeyId; }
	public void SetLookeyName(String LookeyName)		{this.LookeyName = LookeyName; }
	
	public void SetMemberId(String MemberId)		{this.MemberId = MemberId; }
	
	public void SetP2PUrl(String P2PUrl)		{this.P2PUrl = P2PUrl; }
	public void SetP2PPort(String P2PPort)		{this.P2PPort = P2PPort; }
	public void SetRelay2Url(String Relay2Url)		{this.Relay2Url = Relay2Url; }
	public void SetScreenPassword(String ScreenPassword)		{this.ScreenPassword = ScreenPassword; }
	
	public void SetSeq(String Seq)		{this.Seq = Seq; }
	
	public void SetCategoryIconName(String CategoryIconName)		{this.CategoryIconName = CategoryIconName; }
	
	public void SetConnectionCount(String ConnectionCount)		{this.ConnectionCount = ConnectionCount; }
	
	public void SetCommentCount(String CommentCount)		{this.CommentCount = CommentCount; }
	
	public String GetAgentScreenId()          {return this.AgentScreenId;}
	public String GetScreenType()          {return this.ScreenType;}
	
	public String GetAgentKey()          {return this.AgentKey;}
	
	public String GetRowNo() 			 {return RowNo; }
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
	public String GetLastAgentTime()     {return LastAgentTime; }
	public String GetLookeyId()     {return LookeyId; }
	public String GetLookeyName()     {return LookeyName; }
	public String GetMemberId()     {return MemberId; }
	
	public String GetP2PUrl()     {return P2PUrl; }
	public String GetP2PPort()     {return P2PPort; }
	public String GetRelay2Url()     {return Relay2Url; }
	public String GetScreenPassword()     {return ScreenPassword; }
	public String GetSeq()     {return Seq; }
	public String GetCategoryIconName()     {return CategoryIconName; }
	public String GetConnectionCount()     {return ConnectionCount; }
	public String GetCommentCount()     {return CommentCount; }
	
	
}
