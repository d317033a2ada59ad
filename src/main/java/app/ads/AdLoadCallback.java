/*
 * Deprecated empty interface declaring nothing, so implementers take on no obligations.
 */
package app.ads;

@Deprecated
public abstract interface AdLoadCallback
{
}
