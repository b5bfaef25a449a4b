package org.zalvilio.util;

import org.zalvilio.util.exception.PPIException;

/**
 * The PPI interface: 
 * <code>
 * prepare()
 * doPrediction()
 * uniformResult()
 * </code> 
 */
public interface PPI {
	/**
	 * Implementations are run as prepare, then doPrediction, then uniformResult.
	 */
	public boolean prepare() throws PPIException;
	
	public void doPrediction();
	
	public void uniformResult();

}
