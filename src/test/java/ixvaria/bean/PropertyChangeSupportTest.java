/*
 * Tests this package's PropertyChangeSupport and VetoableChangeSupport. The first delivers events
 * from the start until desativar is called. The second delivers nothing until ativar is called,
 * and after that a listener's PropertyVetoException reaches the caller.
 */
package ixvaria.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PropertyChangeSupportTest {

	@Test
	public void listenersGetEachChangeWhileEnabled() {
		PropertyChangeSupport changes = new PropertyChangeSupport();
		List<String> got = new ArrayList<>();
		// Each event is recorded as name:old>new.
		changes.add(e -> got.add(e.getPropertyName() + ":" + e.getOldValue() + ">" + e.getNewValue()));

		changes.firePropertyChange("quantidade", 3, 2);
		changes.desativar();
		changes.firePropertyChange("quantidade", 4, 3);

		// The call (3, 2) is recorded as 2>3, so firePropertyChange takes the new value before the
		// old one. The call made after desativar reaches no listener.
		assertEquals(Arrays.asList("quantidade:2>3"), got);
	}

	@Test
	public void vetoableListenerRejectsOnceActivated() {
		VetoableChangeSupport vcs = new VetoableChangeSupport();
		vcs.add(e -> {
			if ((Integer) e.getNewValue() < 0) throw new PropertyVetoException(e.getPropertyName() + " negativa");
		});

		vcs.firePropertyChange("quantidade", -1, 0); // starts disabled
		vcs.ativar();
		// The new value is 5, which passes the listener's check.
		vcs.firePropertyChange("quantidade", 5, 0);
		// The new value -1 is negative, so the listener's exception reaches the caller with its
		// message.
		PropertyVetoException veto = assertThrows(PropertyVetoException.class, () -> vcs.firePropertyChange("quantidade", -1, 5));
		assertEquals("quantidade negativa", veto.getMessage());
	}
}
