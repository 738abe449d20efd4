/*
 * Event builder seeded with an ei value through of(); withEi() passes a value to the inherited put
 * under the key "_ei".
 */
package com.evrodor.module.base.analytics;

public class EiParams extends EventBuilder {

    EiParams(String ei) {
        super(ei);
    }

    public EventBuilder withEi(String ei) {
        return put("_ei", ei);
    }


    public static EiParams of(String ei) {
        return new EiParams(ei);
    }
}
