/*
 * Plain holder for a representative's code and name, filled through its setters; both fields start
 * null and have no checks.
 */
package sb.modelo;

/**
 * A sales representative found by the buscarvendedor service.
 */
public class Representante {

    private String codigo;
    private String nome;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
