/*
 * Lets pooled objects detect use after release: the pool sets and clears the volatile released
 * flag, and assertNotReleased throws IllegalStateException while it is set.
 */
package app.pool;

public abstract class Releasable
{
    public Releasable() {}

    public abstract void assertNotReleased();

    public static class ReleaseTracker extends Releasable
    {
        public volatile boolean released;

        public ReleaseTracker()
        {
            super();
        }

        @Override
        public void assertNotReleased()
        {
            if (this.released)
            {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
