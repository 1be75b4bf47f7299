package lornevia.theme;

/**
 * The request group that a prefetched campaign is kept for, and until when (the group's last
 * shown time); the campaign is served to that group first.
 */
public class AdOwner {
    private String groupName;
    private long timeout;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** The owning group name doubles as the owner's id. */
    public String getId() {
        return groupName;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "owner[" + groupName + "][" + timeout + "]";
    }
}
