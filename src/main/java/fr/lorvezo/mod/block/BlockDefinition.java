/*
 * Immutable description of one server-defined block, with helpers that resolve per-state data. A
 * state index s picks a model number through stateModel and a rotation through stateRot. A model
 * number then picks its boxes and JSON geometry: model 0 means the main fields, and n > 0 means
 * entry n-1 of the extra arrays. States or models out of range fall back to defaults instead of
 * throwing.
 */
package fr.lorvezo.mod.block;

/** Une definition de bloc recue du serveur. */
public record BlockDefinition(
        int index,
        String id,
        String displayName,
        boolean glint,
        int light,
        /** Outil : voir les constantes {@code TOOL_*}. */
        int tool,
        int tier,
        float hardness,
        /** ID de categorie du menu createur ou null. */
        String categoryKey,
        byte[] png,
        boolean noCollision,
        /**
         * Boites du modele principal en pixels 0-16, six valeurs par boite :
         * "x1 y1 z1 x2 y2 z2".
         */
        float[] boxes,
        float iconScale,
        /**
         * Une texture par face (ordre : down up north south west east).
         */
        byte[][] facePngs,
        byte[][] modelPngs,
        /** Geometrie JSON du modele principal. */
        String elements,
        /**
         * Boites des modeles supplementaires : une liste par modele > 0.
         */
        float[][] extraBoxes,
        /** Geometrie des modeles supplementaires (meme indexation que
         *  {@code extraBoxes}). */
        String[] extraElements,
        /** Premiere region (une par etat "s" au-dela de 0), geree par
         *  {@link JanusStateBlock}. */
        int regionBase,
        /** Modele par etat "s" (index 0 = defaut). Null = un seul etat. */
        int[] stateModel,
        /** Rotation par etat : bits 0-1 = quarts de tour sur X, bits 2-3 =
         *  quarts de tour sur Y. */
        int[] stateRot
) {
    /** Noms des faces, dans l'ordre de {@link #facePngs}. */
    public static final String[] FACES = {"down", "up", "north", "south", "west", "east"};

    /**
     * Of these tool codes, only TOOL_PICKAXE changes anything in requiresCorrectTool.
     */
    public static final int TOOL_NONE = 0;
    public static final int TOOL_PICKAXE = 1;
    public static final int TOOL_AXE = 2;
    public static final int TOOL_SHOVEL = 3;
    public static final int TOOL_HOE = 4;

    /** Vrai si au moins une texture par face est presente et qu'il n'y a
     *  pas de modele. */
    public boolean hasFaceTextures() {
        // A model takes priority, so face PNGs are ignored whenever hasModel is true.
        if (facePngs == null || hasModel()) return false;
        for (byte[] p : facePngs) {
            if (p != null) return true;
        }
        return false;
    }

    /** Vrai si le modele principal a au moins une boite. */
    public boolean hasModel() {
        // Six floats make one box, so an array holding 0 to 5 values counts as having no model.
        return boxes.length >= 6;
    }

    /** Nombre d'etats "s" (1 sans modele par etat). */
    public int stateCount() {
        // A null or an empty stateModel both give 1, the single default state.
        return stateModel == null || stateModel.length == 0 ? 1 : stateModel.length;
    }

    public int modelOf(int state) {
        // For example, with stateModel {0, 2, 1}, state 1 gives model 2, and state 3 or -1 gives
        // model 0.
        return stateModel == null || state < 0 || state >= stateModel.length
                ? 0 : stateModel[state];
    }

    public int rotX(int state) {
        // The low two bits hold the quarter turns. For a stateRot entry of 6 (binary 0110), rotX =
        // (6 & 3) * 90 = 180.
        return stateRot == null || state < 0 || state >= stateRot.length
                ? 0 : (stateRot[state] & 3) * 90;
    }

    public int rotY(int state) {
        // Bits 2-3 hold the Y turns. For the same entry 6, (6 >> 2) & 3 = 1, so rotY = 90.
        return stateRot == null || state < 0 || state >= stateRot.length
                ? 0 : ((stateRot[state] >> 2) & 3) * 90;
    }

    /** Boites de collision d'un modele (0 = principal). */
    public float[] boxesOf(int model) {
        // Model 2 returns extraBoxes[1]. A model past the end of extraBoxes falls back to the main
        // boxes instead of failing.
        return model > 0
                ? (extraBoxes == null || model > extraBoxes.length ? boxes : extraBoxes[model - 1])
                : boxes;
    }

    /** Geometrie JSON d'un modele (0 = principal). */
    public String elementsOf(int model) {
        // Unlike boxesOf, a missing model here yields an empty string, not the main geometry.
        return model > 0
                ? (extraElements == null || model > extraElements.length ? "" : extraElements[model - 1])
                : (elements == null ? "" : elements);
    }

    /** Faut-il la pioche pour ce bloc ? */
    public boolean requiresCorrectTool() {
        // Tier and the other tool codes play no part here; only the pickaxe makes the correct tool
        // required.
        return tool == TOOL_PICKAXE;
    }
}
