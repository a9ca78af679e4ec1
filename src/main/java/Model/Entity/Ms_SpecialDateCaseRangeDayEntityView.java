/*
 * Holds one special date case range day row: a day number and date type, a discount switch, a
 * point count, the owning range id, audit fields and tenant. All fields except the point count
 * carry TableColumn naming a column spelled like the field, with isShow true.
 */
package Model.Entity;

import java.sql.Date;

public class Ms_SpecialDateCaseRangeDayEntityView {

    // 创建时间
    @TableColumn(column_name =  "F_CreatorTime", isShow = true)
    public   Date F_CreatorTime ;

    // F_CreatorUserId
    @TableColumn(column_name =  "F_CreatorUserId", isShow = true)
    public   String  F_CreatorUserId ;

    // 最后修改时间
    @TableColumn(column_name =  "F_LastModifyTime", isShow = true)
    public   Date F_LastModifyTime ;
    // 最后修改用户Id
    @TableColumn(column_name =  "F_LastModifyUserId", isShow = true)
    public   String F_LastModifyUserId  ;

    // 特殊日期方案范围Id
    @TableColumn(column_name =  "F_SpecialDateCaseRangeId", isShow = true)
    public   String  F_SpecialDateCaseRangeId ;
    // 特殊日期类型
    @TableColumn(column_name =  "F_SpecialDateType", isShow = true)
    public   int F_SpecialDateType;

    // 特殊日
    @TableColumn(column_name =  "F_SpecialDay", isShow = true)
    public   int F_SpecialDay  ;
    // 特殊日折扣选择
    @TableColumn(column_name =  "F_SpecialDayDiscountSel", isShow = true)
    public   Boolean F_SpecialDayDiscountSel ;
    /**
     * Carries no TableColumn annotation, unlike every other field here.
     */
    public   int F_SpecialDayScores ;

    // 多租户标识
    @TableColumn(column_name =  "F_TenantId", isShow = true)
    public   String F_TenantId ;




}
