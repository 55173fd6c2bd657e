package app.ad.play

/** Returns its argument unchanged. */
object Identity : (String) -> (String) {
	/**
	 * Fits wherever a (String) -> String mapping is required but no change is wanted.
	 */
	override fun invoke(it: String): String {
		return it
	}
}
