/*
 * Holds one category record as twelve String properties, each written by a SetX method and read
 * back unchanged by the matching GetX method. There is no constructor beyond the default one and
 * no validation, so every property stays null until its setter is called, and a setter may
 * overwrite a value at any time. Counts, depths, sort orders, dates and ids all arrive as text,
 * which leaves parsing and checking to callers.
 */
package com.norvilor.gaws.model;

public class CategoryItemClass {

	private String CategoryId;
	private String CategoryName;
	private String CategoryEngName;
	private String CategoryChinaName;
	private String CategoryJapaneseName;
	private String HaveScreenCnt;
	/**
	 * Depth and ParentId are stored separately, and nothing here checks that they agree.
	 */
	private String Depth;
	private String ParentId;
	/**
	 * SortOrder compares as text, so "10" sorts before "9"; parse it first, for example with
	 * Integer.parseInt, and note that parsing a null value throws.
	 */
	private String SortOrder;
	private String CreateDate;
	private String CategoryOnIconName;
	private String CategoryOffIconName;
	
	public void SetCategoryId(String CategoryId)		{this.CategoryId = CategoryId; }
	public void SetCategoryName(String CategoryName)		{this.CategoryName = CategoryName; }
	public void SetCategoryEngName(String CategoryEngName)		{this.CategoryEngName = CategoryEngName; }
	public void SetCategoryChinaName(String CategoryChinaName)		{this.CategoryChinaName = CategoryChinaName; }
	public void SetCategoryJapaneseName(String CategoryJapaneseName)		{this.CategoryJapaneseName = CategoryJapaneseName; }
	public void SetHaveScreenCnt(String HaveScreenCnt)		{this.HaveScreenCnt = HaveScreenCnt; }
	public void SetDepth(String Depth)		{this.Depth = Depth; }
	public void SetParentId(String ParentId)		{this.ParentId = ParentId; }
	public void SetSortOrder(String SortOrder)		{this.SortOrder = SortOrder; }
	public void SetCreateDate(String CreateDate)		{this.CreateDate = CreateDate; }
	public void SetCategoryOnIconName(String CategoryOnIconName)		{this.CategoryOnIconName = CategoryOnIconName; }
	public void SetCategoryOffIconName(String CategoryOffIconName)		{this.CategoryOffIconName = CategoryOffIconName; }
	
	public String GetCategoryId()		{return CategoryId; }
	public String GetCategoryName()	    {return CategoryName; }
	public String GetCategoryEngName()	{return CategoryEngName; }
	public String GetCategoryChinaName(){return CategoryChinaName; }
	public String GetCategoryJapaneseName(){return CategoryJapaneseName; }
	public String GetHaveScreenCnt()    {return HaveScreenCnt; }
	public String GetDepth() 		    {return Depth; }
	public String GetParentId() 	    {return ParentId; }
	public String GetSortOrder()        {return SortOrder; }
	public String GetCreateDate() 	    {return CreateDate; }
	public String GetCategoryOnIconName() 	    {return CategoryOnIconName; }
	public String GetCategoryOffIconName() 	    {return CategoryOffIconName; }
	
}
