/*
 * Plain record of one POS operation log entry, with public fields, no annotations and no logic;
 * F_OperationType defaults to 0 and F_IsUpload to null.
 */
package Model.Entity;

import java.math.BigDecimal;

public class PosLogEntity {
    public String F_Id;
    public String F_TenantId;
    public String F_TradeMasterId;
    // 操作类型
    public int F_OperationType;
    public String F_Content;
    public java.math.BigDecimal F_Amount;
    public String F_OperationTime;
    public String F_OperationUserId;
    public String F_PosCode;
    public String F_OrganizeId;
    public Boolean F_IsUpload;
}
