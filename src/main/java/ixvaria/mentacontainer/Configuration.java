/*
 * Declares one step that applies setup to a mentacontainer Container.
 */
package ixvaria.mentacontainer;

import org.mentacontainer.Container;

public interface Configuration {
	void configure(Container c) throws Exception;
}
