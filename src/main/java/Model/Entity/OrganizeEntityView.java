/*
 * Holds one organize row: area, business, class and group ids, organize name, member and retail
 * prices as strings, a date type and a day JSON string. Each field is public and tagged with
 * TableColumn naming a column spelled like the field, with isShow true.
 */
package Model.Entity;

public class OrganizeEntityView {
    /*
        区域Id
     */
    @TableColumn(column_name =  "F_OrganizeAreaId", isShow = true)
    public   String F_OrganizeAreaId ;

    /*
        业态Id
     */
    @TableColumn(column_name =  "F_OrganizeBusinessId", isShow = true)
    public   String F_OrganizeBusinessId ;
    /*
        类别Id
     */
    @TableColumn(column_name =  "F_OrganizeClassId", isShow = true)
    public   String F_OrganizeClassId  ;
    /*
        分组Id
     */
    @TableColumn(column_name =  "F_OrganizeGroupId", isShow = true)
    public   String F_OrganizeGroupId   ;
    /*
        机构名称
     */
    @TableColumn(column_name =  "F_OrganizeName", isShow = true)
    public   String F_OrganizeName    ;
    /*
        会员价
     */
    @TableColumn(column_name =  "F_MemberPrice", isShow = true)
    public   String F_MemberPrice  ;
    /*
        零售价
     */
    @TableColumn(column_name =  "F_RetailPrice", isShow = true)
    public   String F_RetailPrice ;
    /**
     * The date type is int and reads 0 when unset; the day data beside it stays raw JSON text that
     * this class does not parse.
     */
    @TableColumn(column_name =  "F_DateType", isShow = true)
    public   int F_DateType;
    @TableColumn(column_name =  "F_DayJson", isShow = true)
    public   String F_DayJson;
}
