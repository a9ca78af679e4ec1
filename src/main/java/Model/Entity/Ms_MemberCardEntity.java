/*
 * Holds one member card: card number, member name and mobile, Gregorian and lunar birthdays, start
 * and end dates, status and integral sum. It also holds the ids of the discount, birthday
 * discount, member day discount, integral, limit days and special date cases tied to the card.
 * Every field is public and tagged with TableColumn naming a column spelled like the field, with
 * isShow true.
 */
package Model.Entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Dates here are java.util.Date, unlike the java.sql.Date imported by the range views in this
 * package.
 */
public class Ms_MemberCardEntity {

    // 生日折扣方案Id
    @TableColumn(column_name =  "F_BirthdayDiscountCaseId", isShow = true)
    public   String  F_BirthdayDiscountCaseId ;

    // 折扣方案Id
    @TableColumn(column_name =  "F_DiscountCaseId", isShow = true)
    public   String  F_DiscountCaseId ;

    // 结束日期
    @TableColumn(column_name =  "F_EndDate", isShow = true)
    public   Date F_EndDate ;
    // 公历生日
    @TableColumn(column_name =  "F_GregorianBirthday", isShow = true)
    public   Date F_GregorianBirthday;

    // 积分方案Id
    @TableColumn(column_name =  "F_IntegralCaseId", isShow = true)
    public   String F_IntegralCaseId ;

    @TableColumn(column_name =  "F_IntegralSum", isShow = true)
    // 积分合计
    public   BigDecimal F_IntegralSum ;

    // 限制天数方案Id
    @TableColumn(column_name =  "F_LimitDaysCaseId", isShow = true)
    public   String F_LimitDaysCaseId ;

    @TableColumn(column_name =  "F_LunarBirthday", isShow = true)
    // 农历生日
    public   Date F_LunarBirthday ;
    @TableColumn(column_name =  "F_MemberCardNo", isShow = true)
    public   String F_MemberCardNo ;

    // 会员类别Id
    @TableColumn(column_name =  "F_MemberClassId", isShow = true)
    public   String F_MemberClassId ;

    @TableColumn(column_name =  "F_MemberDayDiscountCaseId", isShow = true)
    // 会员日折扣方案Id
    public   String F_MemberDayDiscountCaseId ;

    @TableColumn(column_name =  "F_MemberName", isShow = true)
    // 会员姓名
    public   String F_MemberName ;
    @TableColumn(column_name =  "F_Mobile", isShow = true)
    // 手机号
    public   String F_Mobile ;
    @TableColumn(column_name =  "F_SpecialDateCaseId", isShow = true)
    // 特殊日期方案Id
    public   String F_SpecialDateCaseId ;

    // 开始日期
    @TableColumn(column_name =   "F_StartDate", isShow = true)
    public   Date F_StartDate ;

    /**
     * Primitive int, so a card whose status was never set reports 0.
     */
    @TableColumn(column_name = "F_Statu", isShow = true)
    // 状态
    public   int  F_Statu  ;

}
