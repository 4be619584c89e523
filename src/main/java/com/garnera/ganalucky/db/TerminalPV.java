/*
 * Sugar ORM entity holding one terminal record, with plain string getters and setters. terminalId
 * and jugadorId are the values that other classes encrypt and send as p1 and p2. preSharedKey is
 * the AES key those classes use for the player-scoped fields. Callers load it with
 * findById(TerminalPV.class, 1), treating row 1 as the single stored terminal, and get null when
 * that row does not exist.
 */
package com.garnera.ganalucky.db;

import com.orm.SugarRecord;

public class TerminalPV extends SugarRecord{

    private String terminalId;
    private String jugadorId;
    /**
     * Must be set before the settings requests run, since it encrypts jugadorId and the channel
     * flags there.
     */
    private String preSharedKey;
    private String fechaRegistro;
    private String usuarioId;
    private String usuario;
    private String enSesion;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getJugadorId() {
        return jugadorId;
    }

    public void setJugadorId(String jugadorId) {
        this.jugadorId = jugadorId;
    }

    public String getPreSharedKey() {
        return preSharedKey;
    }

    public void setPreSharedKey(String preSharedKey) {
        this.preSharedKey = preSharedKey;
    }

    public String getFechaRegistro() {
        return fechaRegistro;
    }

    public void setFechaRegistro(String fechaRegistro) {
        this.fechaRegistro = fechaRegistro;
    }

    public String getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(String usuarioId) {
        this.usuarioId = usuarioId;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getEnSesion() {
        return enSesion;
    }

    public void setEnSesion(String enSesion) {
        this.enSesion = enSesion;
    }
}
