package fr.lorvezo.mod.client.auth;

/**
 * Accès à la clé du serveur reçue pendant la connexion, pour l'authentification.
 */
public interface ServerKeyHolder {

    /** La clé du serveur, ou {@code null} si la connexion n'était pas chiffrée. */
    byte[] janus$serverKey();
}
