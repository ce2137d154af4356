// Stand-in for the UC game SDK (sign-in and billing): a plain stand-in with only what HTChannel calls, not the real SDK.
package cn.uc.gamesdk.open;

/**
 * The game's parameters for initSdk.
 */
public class GameParamInfo {

    private int cpId;
    private int gameId;
    private int serverId;
    private boolean enablePayHistory;
    private boolean enableUserChange;
    private UCOrientation orientation;

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setEnablePayHistory(boolean enablePayHistory) {
        this.enablePayHistory = enablePayHistory;
    }

    public void setEnableUserChange(boolean enableUserChange) {
        this.enableUserChange = enableUserChange;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
