/*
 * JPA attribute converter for Chart values, handing Chart.class to the JsonAttributeConverter base
 * class.
 */
package io.toro.cde.core.common;

import io.toro.cde.core.widget.Chart;

import javax.persistence.Converter;

@Converter
public class ChartJsonAttributeConverter extends JsonAttributeConverter<Chart> {

    public ChartJsonAttributeConverter() {
        super(Chart.class);
    }
}
