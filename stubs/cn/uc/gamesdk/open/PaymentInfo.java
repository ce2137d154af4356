// Stand-in for the UC game SDK (sign-in and billing): a plain stand-in with only what HTChannel calls, not the real SDK.
package cn.uc.gamesdk.open;

/**
 * What the game asks pay to charge.
 */
public class PaymentInfo {

    private String customInfo;
    private int serverId;
    private String roleId;
    private String roleName;
    private String grade;
    private String notifyUrl;
    private float amount;

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
