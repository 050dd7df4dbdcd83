/*
 * Declares a single callback through which an implementer receives an HOSRulesResults.
 */
package com.BRADALOR.HOS.Rules;

public interface iRulesInterface {


    public void setRules(HOSRulesResults rules);

}
