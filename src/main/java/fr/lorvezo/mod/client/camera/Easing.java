package fr.lorvezo.mod.client.camera;

/**
 * Courbes d'easing du message FOV du canal "camera" (octet u8), dans l'ordre des easings de
 * camera Bedrock : 0 linear, 1 spring, puis in / out / in-out de quad, cubic, quart, quint,
 * sine, expo, circ, bounce, back et elastic (2 a 31). Un code inconnu est lineaire.
 */
public final class Easing {

    private Easing() { }

    /** Avancement ease de t (0..1) : 0 en t = 0, 1 en t = 1. */
    public static double apply(int code, float t) {
        if (t <= 0f) {
            return 0;
        }
        if (t >= 1f) {
            return 1;
        }
        if (code == 1) {
            // Ressort amorti : depasse la cible puis s'y pose.
            return 1 - Math.cos(t * Math.PI * 4.5) * Math.exp(-6 * t);
        }
        if (code < 2 || code > 31) {
            return t;
        }
        int family = (code - 2) / 3;
        // Les formes out et in-out se deduisent de la forme in.
        return switch ((code - 2) % 3) {
            case 0 -> in(family, t);
            case 1 -> 1 - in(family, 1 - t);
            default -> t < 0.5f ? in(family, 2 * t) / 2 : 1 - in(family, 2 - 2 * t) / 2;
        };
    }

    /** Forme "in" d'une famille : quad, cubic, quart, quint, sine, expo, circ, bounce, back, elastic. */
    private static double in(int family, double t) {
        return switch (family) {
            case 0, 1, 2, 3 -> Math.pow(t, family + 2);
            case 4 -> 1 - Math.cos(t * Math.PI / 2);
            case 5 -> t == 0 ? 0 : Math.pow(2, 10 * t - 10);
            case 6 -> 1 - Math.sqrt(1 - t * t);
            case 7 -> 1 - bounceOut(1 - t);
            case 8 -> 2.70158 * t * t * t - 1.70158 * t * t;
            default -> t == 0 || t == 1 ? t : -Math.pow(2, 10 * t - 10) * Math.sin((t * 10 - 10.75) * (2 * Math.PI / 3));
        };
    }

    private static double bounceOut(double t) {
        if (t < 1 / 2.75) {
            return 7.5625 * t * t;
        }
        if (t < 2 / 2.75) {
            t -= 1.5 / 2.75;
            return 7.5625 * t * t + 0.75;
        }
        if (t < 2.5 / 2.75) {
            t -= 2.25 / 2.75;
            return 7.5625 * t * t + 0.9375;
        }
        t -= 2.625 / 2.75;
        return 7.5625 * t * t + 0.984375;
    }
}
