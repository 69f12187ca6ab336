/*
 * Three states of a lock request: not granted, granted, or timed out.
 */
package arc.lock;

enum MROWLock$Request$State {
    NOT_GRANTED, GRANTED, TIMED_OUT;
}
