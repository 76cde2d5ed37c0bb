/*
 * Holds a role ID and a server ID as mutable public strings, which SdkHelper's game-log reporting
 * overwrites, plus a toString for log output.
 */
package pelletix.pelletix.pelletix.zgjioloc;

/**
 * 角色信息结构体
 * <p>
 * 属性说明：
 * - roleId: 角色ID
 * - serverId: 服务器ID
 */
public class RoleInfo {
    /**
     * Both IDs start empty rather than null, so a new instance prints '' instead of null.
     */
    public String roleId = ""; // 角色ID（默认空字符串）
    public String serverId = ""; // 服务器ID（默认空字符串）

    /**
     * 重写toString方法，便于日志打印和调试
     * 示例输出：RoleInfo{roleID='20010', serverID='5028'}
     */
    @Override
    public String toString() {
        return "RoleInfo{" +
                "roleID='" + roleId + '\'' +
                ", serverID='" + serverId + '\'' +
                '}';
    }
}
