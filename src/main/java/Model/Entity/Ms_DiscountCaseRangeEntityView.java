/*
 * Holds one discount case range record: the discount case it belongs to, its name, description,
 * enabled mark, organize limits, selection settings, tenant, and who created and last changed it
 * and when. Every field is public and tagged with TableColumn naming a column spelled like the
 * field, with isShow true.
 */
package Model.Entity;

import java.sql.Date;

public class Ms_DiscountCaseRangeEntityView {

    // 创建时间
    @TableColumn(column_name =   "F_CreatorTime", isShow = true)
    public   Date F_CreatorTime ;

    // F_CreatorUserId
    @TableColumn(column_name =   "F_CreatorUserId", isShow = true)
    public   String F_CreatorUserId;

    // F_Description
    @TableColumn(column_name =   "F_Description", isShow = true)
    public   String F_Description ;
    // F_DiscountCaseId
    @TableColumn(column_name =  "F_DiscountCaseId", isShow = true)
    public   String  F_DiscountCaseId  ;
    // F_EnabledMark
    @TableColumn(column_name =   "F_EnabledMark", isShow = true)
    public   Boolean F_EnabledMark ;

    /**
     * java.sql.Date per the import, like the creation time above; it is a subclass of
     * java.util.Date.
     */
    @TableColumn(column_name =   "F_LastModifyTime", isShow = true)
    // F_LastModifyTime
    public   Date F_LastModifyTime ;

    @TableColumn(column_name =   "F_LastModifyUserId", isShow = true)
    // 最后修改用户Id
    public   String F_LastModifyUserId ;

    @TableColumn(column_name =   "F_LimitOrganizes", isShow = true)
    // 授权机构
    public   String F_LimitOrganizes ;
    @TableColumn(column_name =   "F_RangeName", isShow = true)
    // 有效期名称
    public   String  F_RangeName  ;
    /**
     * F_Select and F_SelectMethod are primitive int, so both read 0 when a row leaves them unset,
     * while F_EnabledMark above is a Boolean and can be null.
     */
    @TableColumn(column_name =   "F_Select", isShow = true)
    // 应用范围
    public   int  F_Select ;
    @TableColumn(column_name =   "F_SelectMethod", isShow = true)
    // 品类选择方法
    public   int  F_SelectMethod ;
    @TableColumn(column_name =   "F_TenantId", isShow = true)
    // 多租户标识
    public   String F_TenantId ;
}
