/*
 * Describes one payment type: its code, name and shortcut keys, plus switches for give, give-zero,
 * integral, cash box and voucher printing. Every field except F_OrganizeId carries a TableColumn
 * annotation with isShow true. The boolean switches are primitives that default to false, and the
 * two timestamps use java.sql.Date.
 */
package Model.Entity;

import java.sql.Date;

public class Sa_PayTypeEntity {
    @TableColumn(column_name = "F_CreatorTime",isShow = true)
    public java.sql.Date F_CreatorTime;

    @TableColumn(column_name="F_CreatorUserId",isShow = true)
    public String F_CreatorUserId;

    @TableColumn(column_name="F_Description",isShow = true)
    public String F_Description;

    /**
     * Primitive boolean cannot hold null, unlike the Boolean wrappers in PosItemSku, so a missing
     * value reads as false.
     */
    @TableColumn(column_name="F_EnabledMark",isShow = true)
    public boolean F_EnabledMark;

    @TableColumn(column_name="F_IsGive",isShow = true)
    public boolean F_IsGive;

    @TableColumn(column_name="F_IsGiveZero",isShow = true)
    public boolean F_IsGiveZero;

    @TableColumn(column_name="F_IsIntegral",isShow = true)
    public boolean  F_IsIntegral;

    @TableColumn(column_name="F_IsOpenCashBox",isShow = true)
    public boolean F_IsOpenCashBox;

    @TableColumn(column_name="F_IsPrintVoucher",isShow = true)
    public boolean F_IsPrintVoucher;

    @TableColumn(column_name="F_LastModifyTime",isShow = true)
    public java.sql.Date F_LastModifyTime;

    @TableColumn(column_name="F_LastModifyUserId",isShow = true)
    public String F_LastModifyUserId;

    /**
     * This is the one field here without a TableColumn annotation.
     */
    public String F_OrganizeId;

    @TableColumn(column_name="F_ParentId",isShow = true)
    public String F_ParentId;

    @TableColumn(column_name="F_PayCode",isShow = true)
    public String F_PayCode;

    @TableColumn(column_name="F_PayName",isShow = true)
    public String F_PayName;

    @TableColumn(column_name="F_ShotCutKeys",isShow = true)
    public String F_ShotCutKeys;

    @TableColumn(column_name="F_SubsidyTypeId",isShow = true)
    public String F_SubsidyTypeId;

    @TableColumn(column_name="F_TenantId",isShow = true)
    public String F_TenantId;

}
