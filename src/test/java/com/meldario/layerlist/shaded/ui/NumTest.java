/*
 * Checks how Num maps between a value in [min, max] and a 0 to 1 slider fraction on linear and log
 * scales, how it snaps to steps, and how it clamps at the bounds.
 */
package com.meldario.layerlist.shaded.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class NumTest {

    @Nested
    class Scales {
        @Test
        void linearMapsValueAndFractionBothWays() {
            assertEquals(0.25f, Num.toFraction(30, 20, 60, Num.Scale.LINEAR), 1e-6);
            assertEquals(30, Num.fromFraction(0.25f, 20, 60, Num.Scale.LINEAR));
        }

        @Test
        void logGivesEachDecadeAnEqualShare() {
            // log10(10 / 1) / log10(1000 / 1) = 1/3. Going back, 1 * 1000^(2/3) = 100.
            assertEquals(1f / 3, Num.toFraction(10, 1, 1000, Num.Scale.LOG), 1e-6);
            assertEquals(100, Num.fromFraction(2f / 3, 1, 1000, Num.Scale.LOG));
        }

        @Test
        void logFallsBackToLinearWhenMinIsNotPositive() {
            assertEquals(0.5f, Num.toFraction(50, 0, 100, Num.Scale.LOG), 1e-6);
            assertEquals(50, Num.fromFraction(0.5f, 0, 100, Num.Scale.LOG));
        }
    }

    @Nested
    class Stepping {
        @Test
        void snapsToNearestStepFromMin() {
            // (1.2 - 0.1) / 0.25 = 4.4 steps, which rounds to 4 and gives 0.1 + 4 * 0.25 = 1.1.
            assertEquals(1.1, Num.snap(1.2, 0.1, 4, 0.25), 1e-9);
        }

        @Test
        void stepRoundedPastMaxIsCappedAtMax() {
            // 1.0 / 0.4 = 2.5 steps, which rounds up to 3 and gives 1.2. That lies past max, so
            // the result comes back as 1.0.
            assertEquals(1.0, Num.snap(1.0, 0, 1, 0.4), 1e-9);
        }
    }

    @Nested
    class Clamping {
        @Test
        void fractionOutsideZeroToOneGivesTheBounds() {
            assertEquals(20, Num.fromFraction(-0.5f, 20, 60, Num.Scale.LINEAR));
            assertEquals(1000, Num.fromFraction(1.5f, 1, 1000, Num.Scale.LOG));
        }

        @Test
        void valueOutsideRangeGivesZeroOrOne() {
            assertEquals(0f, Num.toFraction(5, 20, 60, Num.Scale.LINEAR));
            assertEquals(1f, Num.toFraction(5000, 1, 1000, Num.Scale.LOG));
        }

        @Test
        void snapClampsBeforeStepping() {
            // -3 is first raised to min 0.1, which is zero steps from min.
            assertEquals(0.1, Num.snap(-3, 0.1, 4, 0.25), 1e-9);
        }

        @Test
        void emptyRangeMapsToZero() {
            // min equals max, so the span is zero, and the expected result is 0 rather than the
            // outcome of dividing by zero.
            assertEquals(0f, Num.toFraction(7, 7, 7, Num.Scale.LINEAR));
        }
    }
}
