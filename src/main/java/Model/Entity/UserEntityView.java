/*
 * Holds a user record together with role, department, organization and tenant columns as public
 * fields. Each field is tagged with @TableColumn naming its source column, so reflective code can
 * fill it. No field is primitive, so any of them can be null, and readers must check before
 * unboxing the Boolean flags.
 */
package Model.Entity;

import java.sql.Date;

public class UserEntityView {
    @TableColumn(column_name="F_RoleIds",isShow=true)
    public String F_RoleIds;
    @TableColumn(column_name="F_RoleId",isShow=true)
    public String F_RoleId;
    @TableColumn(column_name="F_RoleNames",isShow=true)
    public String F_RoleNames;
    @TableColumn(column_name="F_DepartmentId",isShow=true)
    public String F_DepartmentId;
    @TableColumn(column_name="F_DepartmentName",isShow=true)
    public String F_DepartmentName;
    @TableColumn(column_name="F_OrganizeName",isShow=true)
    public String F_OrganizeName;
    @TableColumn(column_name="F_UserPassword",isShow=true)
    public String F_UserPassword;
    @TableColumn(column_name="F_UserSecretkey",isShow=true)
    public String F_UserSecretkey;
    @TableColumn(column_name="F_Gender",isShow=true)
    public Boolean F_Gender;
    /**
     * Uses java.sql.Date rather than a String, so filling it needs a date value of that type, not
     * raw text.
     */
    @TableColumn(column_name="F_Birthday",isShow=true)
    public Date F_Birthday;
    @TableColumn(column_name="F_MobilePhone",isShow=true)
    public String F_MobilePhone;
    @TableColumn(column_name="F_Email",isShow=true)
    public String F_Email;
    @TableColumn(column_name="F_WeChat",isShow=true)
    public String F_WeChat;
    /**
     * This is typed String while F_Salesman, F_UsePos and similar fields are Boolean, so code
     * reading it must compare text, not true or false.
     */
    @TableColumn(column_name="F_IsAdministrator",isShow=true)
    public String F_IsAdministrator;
    @TableColumn(column_name="F_OrganizeCode",isShow=true)
    public String F_OrganizeCode;
    @TableColumn(column_name="F_TenantId",isShow=true)
    public String F_TenantId;
    @TableColumn(column_name="F_TenantName",isShow=true)
    public String F_TenantName;
    @TableColumn(column_name="F_Description",isShow=true)
    public String F_Description;
    @TableColumn(column_name="F_RealName",isShow=true)
    public String F_RealName;
    @TableColumn(column_name="F_Salesman",isShow=true)
    public Boolean F_Salesman;
    @TableColumn(column_name="F_BusinessAreaId",isShow=true)
    public String F_BusinessAreaId;
    @TableColumn(column_name="F_Account",isShow=true)
    public String F_Account;
    @TableColumn(column_name="F_OrganizeId",isShow=true)
    public String F_OrganizeId;
    @TableColumn(column_name="F_BusinessClassId",isShow=true)
    public String F_BusinessClassId;
    @TableColumn(column_name="F_UsePos",isShow=true)
    public Boolean F_UsePos;
    @TableColumn(column_name="F_UseErp",isShow=true)
    public Boolean F_UseErp;
    @TableColumn(column_name="F_EnabledMark",isShow=true)
    public Boolean F_EnabledMark;
}
