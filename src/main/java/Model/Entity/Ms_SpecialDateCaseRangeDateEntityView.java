/*
 * Holds one special date case range date row: a specific date with start and end time strings, a
 * discount switch, a point count, the owning range id, audit fields and tenant. Every field is
 * public and tagged with TableColumn naming a column spelled like the field, with isShow true.
 */
package Model.Entity;

import java.sql.Date;

/**
 * The special date is written in full as java.util.Date because the import already binds Date to
 * java.sql.Date for the audit times.
 */
public class Ms_SpecialDateCaseRangeDateEntityView {

    // 创建时间
    @TableColumn(column_name =  "F_CreatorTime", isShow = true)
    public   Date F_CreatorTime ;

    // F_CreatorUserId
    @TableColumn(column_name =  "F_CreatorUserId", isShow = true)
    public   String  F_CreatorUserId;

    // 结束时间
    @TableColumn(column_name =  "F_EndTime", isShow = true)
    public   String  F_EndTime;

    // 最后修改时间
    @TableColumn(column_name =  "F_LastModifyTime", isShow = true)
    public   Date F_LastModifyTime ;

    // 最后修改用户Id
    @TableColumn(column_name =  "F_LastModifyUserId", isShow = true)
    public   String F_LastModifyUserId  ;
    // 特殊日期
    @TableColumn(column_name =  "F_SpecialDate", isShow = true)
    public   java.util.Date F_SpecialDate ;
    // 特殊日期方案范围Id
    @TableColumn(column_name =  "F_SpecialDateCaseRangeId", isShow = true)
    public   String  F_SpecialDateCaseRangeId  ;

    @TableColumn(column_name =  "F_SpecialDayDiscountSel", isShow = true)
    // 特殊日折扣选择
    public   Boolean  F_SpecialDayDiscountSel;

    @TableColumn(column_name =  "F_SpecialDayScores", isShow = true)
    // 特殊日积分
    public   int  F_SpecialDayScores ;

    // 开始时间
    @TableColumn(column_name =  "F_StartTime", isShow = true)
    public   String F_StartTime;


    // 多租户标识
    @TableColumn(column_name =  "F_TenantId", isShow = true)
    public   String F_TenantId  ;


}
