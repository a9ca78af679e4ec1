/*
 * Holds one limit days case range: four start and end time pairs kept as strings, two per-day
 * counts, week and month effective days, organize limits, name, select value, audit fields and
 * tenant. Most fields are public and tagged with TableColumn naming a column spelled like the
 * field, with isShow true. The description and the month effective days carry no annotation.
 */
package Model.Entity;

import java.sql.Date;

public class Ms_LimitDaysCaseRangeEntityView {

    // 创建时间
    @TableColumn(column_name =  "F_CreatorTime", isShow = true)
    public   Date F_CreatorTime ;

    // F_CreatorUserId
    @TableColumn(column_name =  "F_CreatorUserId", isShow = true)
    public   String  F_CreatorUserId  ;

    // F_Description
    public   String  F_Description  ;
    // 时段结束时间
    @TableColumn(column_name =  "F_EndTime1", isShow = true)
    public   String  F_EndTime1   ;

    // 时段结束时间
    @TableColumn(column_name =  "F_EndTime2", isShow = true)
    public   String  F_EndTime2  ;
    // 时段结束时间
    @TableColumn(column_name =  "F_EndTime3", isShow = true)
    public   String F_EndTime3   ;
    /**
     * Slot times are plain strings, so this class checks neither their format nor their order
     * against the matching start times.
     */
    @TableColumn(column_name =  "F_EndTime4", isShow = true)
    // 时段结束时间
    public   String  F_EndTime4  ;
    // 最后修改时间
    @TableColumn(column_name =  "F_LastModifyTime", isShow = true)
    public   Date  F_LastModifyTime ;

    // 最后修改用户Id
    @TableColumn(column_name =  "F_LastModifyUserId", isShow = true)
    public   String  F_LastModifyUserId ;

    /**
     * Links the range to its limit days case by id.
     */
    @TableColumn(column_name =  "F_LimitDaysCaseId", isShow = true)
    public   String  F_LimitDaysCaseId  ;

    @TableColumn(column_name =  "F_LimitOrganizes", isShow = true)
    public   String F_LimitOrganizes  ;

    /**
     * Both per-day counts are primitive int, so an unset value reads 0 rather than null.
     */
    @TableColumn(column_name =  "F_LimitTimesOfDay", isShow = true)
    // 每日限制次数
    public   int   F_LimitTimesOfDay   ;

    // 每月有效日
    public   String F_MonthEffectiveDays ;

    // 有效期名称
    @TableColumn(column_name =  "F_RangeName", isShow = true)
    public   String  F_RangeName;
    // 应用范围
    @TableColumn(column_name =  "F_Select", isShow = true)
    public   int F_Select  ;

    @TableColumn(column_name =  "F_StartTime1", isShow = true)
    // 时段开始时间
    public   String F_StartTime1 ;

    @TableColumn(column_name =  "F_StartTime2", isShow = true)
    // 时段开始时间
    public   String  F_StartTime2;


    @TableColumn(column_name =  "F_StartTime3", isShow = true)
    // 时段开始时间
    public   String F_StartTime3  ;
    @TableColumn(column_name =  "F_StartTime4", isShow = true)
    // 时段开始时间
    public   String F_StartTime4 ;

    @TableColumn(column_name =  "F_StartTimesOfDay", isShow = true)
    public   int F_StartTimesOfDay ;

    // 多租户标识
    @TableColumn(column_name =  "F_TenantId", isShow = true)
    public   String F_TenantId ;

    /**
     * The week effective days are annotated, while the month effective days above are not, though
     * both are String.
     */
    @TableColumn(column_name =  "F_WeekEffectiveDays", isShow = true)
    // 每周有效日
    public   String F_WeekEffectiveDays ;
}
