/*
 * Declares an empty interface with no methods, so it serves only as a shared type.
 */
package com.garmedor.xmppfiletransfer;

public abstract interface ITransferNegotiator
{
}
