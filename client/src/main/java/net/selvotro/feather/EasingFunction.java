package net.selvotro.feather;

/**
 * Named easing curves offered by easing settings. calculate maps progress t in [0, 1] to eased
 * progress; 0 gives 0 and 1 gives 1, and elastic curves overshoot in between.
 */
public enum EasingFunction {
    @EnumOption(key = "inQuad", translationKey = "wish.module.config.type.EasingFunction.inQuad")
    IN_QUADRATIC {
        @Override
        public float calculate(float t) {
            return t * t;
        }
    },
    @EnumOption(key = "outQuad", translationKey = "wish.module.config.type.EasingFunction.outQuad")
    OUT_QUADRATIC {
        @Override
        public float calculate(float t) {
            return 1 - (1 - t) * (1 - t);
        }
    },
    @EnumOption(key = "inOutQuad", translationKey = "wish.module.config.type.EasingFunction.inOutQuad")
    IN_OUT_QUADRATIC {
        @Override
        public float calculate(float t) {
            return t < 0.5f ? 2 * t * t : 1 - (float) Math.pow(-2 * t + 2, 2) / 2;
        }
    },
    @EnumOption(key = "inQuint", translationKey = "wish.module.config.type.EasingFunction.inQuint")
    IN_QUINTIC {
        @Override
        public float calculate(float t) {
            return (float) Math.pow(t, 5);
        }
    },
    @EnumOption(key = "outQuint", translationKey = "wish.module.config.type.EasingFunction.outQuint")
    OUT_QUINTIC {
        @Override
        public float calculate(float t) {
            return 1 - (float) Math.pow(1 - t, 5);
        }
    },
    @EnumOption(key = "inOutQuint", translationKey = "wish.module.config.type.EasingFunction.inOutQuint")
    IN_OUT_QUINTIC {
        @Override
        public float calculate(float t) {
            return t < 0.5f ? 16 * (float) Math.pow(t, 5) : 1 - (float) Math.pow(-2 * t + 2, 5) / 2;
        }
    },
    @EnumOption(key = "inElastic", translationKey = "wish.module.config.type.EasingFunction.inElastic")
    IN_ELASTIC {
        @Override
        public float calculate(float t) {
            if (t <= 0 || t >= 1) return t <= 0 ? 0 : 1;
            return (float) (-Math.pow(2, 10 * t - 10) * Math.sin((10 * t - 10.75) * ELASTIC_PERIOD));
        }
    },
    @EnumOption(key = "outElastic", translationKey = "wish.module.config.type.EasingFunction.outElastic")
    OUT_ELASTIC {
        @Override
        public float calculate(float t) {
            if (t <= 0 || t >= 1) return t <= 0 ? 0 : 1;
            return (float) (Math.pow(2, -10 * t) * Math.sin((10 * t - 0.75) * ELASTIC_PERIOD) + 1);
        }
    },
    @EnumOption(key = "inOutElastic", translationKey = "wish.module.config.type.EasingFunction.inOutElastic")
    IN_OUT_ELASTIC {
        @Override
        public float calculate(float t) {
            if (t <= 0 || t >= 1) return t <= 0 ? 0 : 1;
            double wave = Math.sin((20 * t - 11.125) * (2 * Math.PI / 4.5));
            return (float) (t < 0.5f
                    ? -(Math.pow(2, 20 * t - 10) * wave) / 2
                    : Math.pow(2, -20 * t + 10) * wave / 2 + 1);
        }
    };

    /**
     * One elastic oscillation per third of a unit.
     */
    private static final double ELASTIC_PERIOD = 2 * Math.PI / 3;

    public abstract float calculate(float t);
}
