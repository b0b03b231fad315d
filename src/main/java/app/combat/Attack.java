package app.combat;

/**
 * An Attack property that applies an effect to a firearm using a certain
 * weight.
 * 
 * @see Firearm
 */
public abstract class Attack {
	public String name;
	/**
	 * Relative chance of being picked by WeightedPicker.pickItem.
	 */
	public float weight;
	public boolean unique;

	public Attack(String name, float weight, boolean unique) {
		super();
		this.name = name;
		this.weight = weight;
		this.unique = unique;
	}

	public void apply(Firearm f) {
		// The name is added to the tags only after the effect has run.
		applyEffect(f);
		f.tags.add(name);
	}

	abstract void applyEffect(Firearm f);
}
