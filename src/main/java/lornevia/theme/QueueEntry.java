/*
 * Holds the settings of a named queue slot: title, identifier, tags, weight, priority, a countdown
 * depth and an optional deadline. A deadline of Long.MAX_VALUE means untimed, and depth is
 * decremented by callers until it reaches zero.
 */
package lornevia.theme;

import java.util.List;

public class QueueEntry
{
    private String name = null;
    private String title = null;
    private String identifier = null;
    private long deadline = Long.MAX_VALUE;
    private int depth = 0;
    private int priority = 0;
    private int weight = 0;
    private List<String> tags = null;

    public void setTags(final List<String> tags)
    {
        this.tags = tags;
    }

    public List<String> getTags()
    {
        return this.tags;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setWeight(final int weight)
    {
        this.weight = weight;
    }

    public void setDeadline(final long deadline)
    {
        this.deadline = deadline;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(final String title)
    {
        this.title = title;
    }

    public void setPriority(final int priority)
    {
        this.priority = priority;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    public void setIdentifier(final String identifier)
    {
        this.identifier = identifier;
    }

    public void setDepth(final int depth)
    {
        this.depth = depth;
    }

    public int getWeight()
    {
        return this.weight;
    }

    public long getDeadline()
    {
        return this.deadline;
    }

    /**
     * Uses Long.MIN_VALUE, the lowest possible deadline; isTimed still reports true for an expired
     * entry.
     */
    public void expire()
    {
        this.deadline = Long.MIN_VALUE;
    }

    public boolean isTimed()
    {
        return this.deadline != Long.MAX_VALUE;
    }

    public int getPriority()
    {
        return this.priority;
    }

    public int getDepth()
    {
        return this.depth;
    }

    public void decrementDepth()
    {
        // Stops at zero: from depth 2, two calls reach 0, hasDepth turns false, and further calls
        // leave it at 0.
        if (this.depth > 0)
        {
            --this.depth;
        }
    }

    public boolean hasDepth()
    {
        return this.depth > 0;
    }

    @Override
    public String toString()
    {
        // The isActive label shows isTimed(), so it is true whenever the deadline differs from
        // Long.MAX_VALUE, expired entries included.
        return "    [" + this.name + "] depth[" + this.depth + "] priority[" + this.priority + "] isActive[" + this.isTimed() + "]";
    }
}
