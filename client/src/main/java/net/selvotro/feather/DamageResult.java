/*
 * Splits a health and absorption loss, both given as non-positive changes, into the part the
 * absorption pool took and the part that reached health, and returns every resulting value as a
 * record.
 */
package net.selvotro.feather;

public record DamageResult(
        float damage,
        float absorbedDamage,
        float healthDamage,
        float remainingHealth,
        float remainingAbsorption
) {
    public static DamageResult calculate(float currentHealth, float currentAbsorption,
                                         float serverHealthChange, float serverAbsorptionChange) {
        requireNonNegative(currentHealth, "currentHealth");
        requireNonNegative(currentAbsorption, "currentAbsorption");
        requireNonPositive(serverHealthChange, "serverHealthChange");
        requireNonPositive(serverAbsorptionChange, "serverAbsorptionChange");

        // Absorption is drained first, whatever split the two changes report. Example: health 20,
        // absorption 4 and changes -3 and -4 give damage 7, absorbed 4 and health damage 3,
        // leaving health 17 and absorption 0.
        float damageAmount = -serverHealthChange - serverAbsorptionChange;
        float absorbedDamage = Math.min(currentAbsorption, damageAmount);
        float healthDamage = damageAmount - absorbedDamage;
        float remainingHealth = Math.max(0.0F, currentHealth - healthDamage);
        float remainingAbsorption = Math.max(0.0F, currentAbsorption - absorbedDamage);

        return new DamageResult(damageAmount, absorbedDamage, healthDamage, remainingHealth, remainingAbsorption);
    }

    private static void requireNonNegative(float value, String name) {
        // NaN and infinities fail this check too, so every value reaching the arithmetic is
        // finite.
        if (!Float.isFinite(value) || value < 0.0F) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
    }

    private static void requireNonPositive(float value, String name) {
        if (!Float.isFinite(value) || value > 0.0F) {
            throw new IllegalArgumentException(name + " must be finite and non-positive");
        }
    }

    public float getDamage() {
        return this.damage;
    }

    public float getAbsorbedDamage() {
        return this.absorbedDamage;
    }

    public float getHealthDamage() {
        return this.healthDamage;
    }

    public float getRemainingHealth() {
        return this.remainingHealth;
    }

    public float getRemainingAbsorption() {
        return this.remainingAbsorption;
    }
}
