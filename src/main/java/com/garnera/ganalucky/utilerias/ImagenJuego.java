/*
 * Plain holder for one list entry, shown by ListViewJuegoAdapter. It carries a drawable resource
 * id, a label, a read/opened state, a type and an optional counter. The adapter uses image for the
 * icon, juego for the text, abierto to tint the row, and conteo for the badge.
 */
package com.garnera.ganalucky.utilerias;

public class ImagenJuego {
    private Long id;
    private int image;
    private Long idJugadorTransaccion;
    private boolean leido = false;
    private String juego;
    private String tipo;
    private boolean abierto;
    /**
     * Null or any value of zero or less hides the counter badge in ListViewJuegoAdapter. For
     * example, 3 shows "3".
     */
    private Long conteo;

    public ImagenJuego(int image, String juego, Long id) {
        this.image = image;
        this.juego = juego;
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Long getIdJugadorTransaccion() {
        return idJugadorTransaccion;
    }

    public void setIdJugadorTransaccion(Long idJugadorTransaccion) {
        this.idJugadorTransaccion = idJugadorTransaccion;
    }

    public boolean isAbierto() {
        return abierto;
    }

    public void setAbierto(boolean abierto) {
        this.abierto = abierto;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getJuego() {
        return juego;
    }

    public void setJuego(String juego) {
        this.juego = juego;
    }

    public boolean isLeido() {
        return leido;
    }

    public void setLeido(boolean leido) {
        this.leido = leido;
    }

    public Long getConteo() {
        return conteo;
    }

    public void setConteo(Long conteo) {
        this.conteo = conteo;
    }

    /**
     * Returns the drawable resource id as text, not the label.
     */
    @Override
    public String toString() {
        return image + "";
    }
}
