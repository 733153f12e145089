/*
 * Holds one reply on a screen as seven String properties, each stored by its setter and returned
 * unchanged by its getter, with no checks and null until set.
 */
package com.norvilor.gaws.model;

public class ScreenReplyItemClass {

	private String AgentScreenId;
	private String Contents;
	private String CreateDate;
	private String ImageUrl;
	private String MemberId;
	/**
	 * Seq is text, so ordering replies by it as strings puts "10" before "9"; parse it first.
	 */
	private String Seq;
	private String TargetMemberId;
	
	public void SetAgentScreenId(String AgentScreenId)		{this.AgentScreenId = AgentScreenId; }
	public void SetContents(String Contents)		{this.Contents = Contents; }
	public void SetCreateDate(String CreateDate)		{this.CreateDate = CreateDate; }
	public void SetImageUrl(String ImageUrl)		{this.ImageUrl = ImageUrl; }
	public void SetMemberId(String MemberId)		{this.MemberId = MemberId; }
	public void SetSeq(String Seq)		{this.Seq = Seq; }
	public void SetTargetMemberId(String TargetMemberId)		{this.TargetMemberId = TargetMemberId; }
	
	
	public String GetAgentScreenId()		{return AgentScreenId; }
	public String GetContents()		{return Contents; }
	public String GetCreateDate()		{return CreateDate; }
	public String GetImageUrl()		{return ImageUrl; }
	public String GetMemberId()		{return MemberId; }
	public String GetSeq()		{return Seq; }
	public String GetTargetMemberId()		{return TargetMemberId; }
	
}
