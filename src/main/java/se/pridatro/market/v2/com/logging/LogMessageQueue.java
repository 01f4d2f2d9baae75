package se.pridatro.market.v2.com.logging;

import java.util.Map;

import se.pridatro.market.v2.com.logging.messages.MessageFrameObject;

/**
 * This is a queue of LogMessages.
 */
public interface LogMessageQueue
{
    /**
     * Return number of banked messages
     */
    int getSize();

    /**
     * Get all messages.
     */
    Map<String, MessageFrameObject> getAll();

    /**
     * Clear the queue
     */
    boolean removeAll();

    /**
     * Remove specific record
     */
    boolean remove(String key);
}
