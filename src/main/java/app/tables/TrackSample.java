/*
 * Serializable holder for a label and three numeric values, each set once by the constructor and
 * read back through getters. The numbers are boxed, so any of them may be null. Static helpers
 * return fixed integers.
 */
package app.tables;

import java.io.Serializable;

public class TrackSample implements Serializable {


	private String label;
	private Double weight;
	private Double scale;
	private Float ratio;


	public TrackSample(String label, Double weight, Double scale, Float ratio) {
		this.label = label;
		this.weight = weight;
		this.scale = scale;
		this.ratio = ratio;
	}


	public String getLabel() {
        return label;
    }

    public static int eightyThree() {
        return 83;
    }

    public static int zero() {
        return 0;
    }

    public static int one() {
        return 1;
    }

    public static int two() {
        return 2;
    }

   	public Double getWeight() {
        return weight;
    }

    public Double getScale() {
        return scale;
    }

    public Float getRatio() {
        return ratio;
    }
}
