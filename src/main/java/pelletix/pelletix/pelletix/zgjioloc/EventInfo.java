/*
 * Plain holder for one event's fields, all public and mutable, with no checks on any value.
 * toString renders them as Event{...}, showing eventTime as epoch milliseconds via getTime(), or
 * the text null when it is unset.
 */
package pelletix.pelletix.pelletix.zgjioloc;

import java.util.Date;

/**
 * 事件信息结构体
 * <p>
 * 属性说明：
 * - roleId: 角色ID
 * - serverId: 服务器ID
 * - eventKey: 事件唯一标识键
 * - eventName: 事件名称
 * - eventValueInt: 事件整型值
 * - eventValueStr: 事件字符串值
 * - eventTime: 事件发生时间（Date类型）
 */
public class EventInfo {
    public String roleId;
    public String serverId;
    public String eventKey;
    public String eventName;
    public int eventValueInt;
    public String eventValueStr;
    public Date eventTime;

    @Override
    public String toString() {
        // The labels read roleID and serverID while the fields are roleId and serverId; the
        // trailing （毫秒） marks the time value as milliseconds.
        return "Event{" +
                "roleID='" + roleId + '\'' +
                ", serverID='" + serverId + '\'' +
                ", eventKey='" + eventKey + '\'' +
                ", eventName='" + eventName + '\'' +
                ", eventValueInt=" + eventValueInt +
                ", eventValueStr='" + eventValueStr + '\'' +
                ", eventTime=" + (eventTime != null ? eventTime.getTime() : "null") +
                "（毫秒）" +
                '}';
    }
}
