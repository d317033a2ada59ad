/*
 * Deprecated empty interface; implementing it adds no methods or behavior.
 */
package app.ads;

@Deprecated
public interface AdEventListener
{
}
