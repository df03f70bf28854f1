package io.toro.cde.core.widget;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The chart settings of a widget: the kind of chart and the data it shows.
 */
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Setter(AccessLevel.PROTECTED)
@EqualsAndHashCode(callSuper = false)
public class Chart implements Serializable {

    private static final long serialVersionUID = 1427416905426457410L;

    private String type;

    private Object data;

    /**
     * Starts with no type or data set.
     */
    public static Chart create() {
        return new Chart();
    }
}
