package fr.lorvezo.mod.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Un bloc Janus — du pool ({@link JanusPoolBlock}) ou de la reserve d'etats
 * ({@link JanusStateBlock}, une propriete {@code s} par etat). Forme et
 * collision s'appuient sur cette interface.
 */
public interface JanusDefinedBlock {

    /** La definition en vigueur pour cet etat, ou null. */
    BlockDefinition definitionFor(BlockState state);

    /** L'index d'etat ("s", 0 = defaut) de cet etat, -1 si aucun. */
    int stateIndexFor(BlockState state);

    /** N'importe quelle definition associee a ce bloc, ou null. */
    BlockDefinition anyDefinition();
}
