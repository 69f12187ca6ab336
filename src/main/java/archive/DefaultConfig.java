/*
 * Concrete Settings subclass behind ConfigHolder.DEFAULT, built through ConfigHolder's byte-taking
 * constructor.
 */
package archive;

final class DefaultConfig extends ConfigHolder {
    DefaultConfig() {
        super((byte) 0);
    }
}
