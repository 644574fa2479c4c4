/*
 * Contract for objects that must be handed an AddressText widget.
 */
package org.dalletra.sipphone.ui;

public interface AddressAware {
	public void setAddressWidget(AddressText addressWidget);
}
