package arc.mail;

/**
 * An enumeration of standard message priority values.
 * 
 */
public enum Message$Priority {

    LOW (5),
    MEDIUM (3),
    HIGH (1);

    /**
     * A lower number means a higher priority: HIGH is 1, LOW is 5.
     */
    public int level;
    
    Message$Priority(int level) {
        this.level = level;
    }
}
