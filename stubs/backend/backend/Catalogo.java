/*
 * Stand-in for the app's backend server, which can't be had: the catalogue services (buscar with
 * its tags, listamagica, detalheproduto, avisame, favorito) over the stand-in's data.
 */
package backend;

import static backend.BackendServer.*;
import static backend.Json.*;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Catalogo {
    private final BackendServer s;

    Catalogo(BackendServer s) { this.s = s; }

    /** The request is an array of one object; the reply is [ { <tag>: [...] , ... } ] for each tag asked. */
    Object buscar(Map<String, Object> q) {
        Map<String, Object> cliente = s.cliente(p(q, "chave"));
        Map<String, Object> r = map();
        for (String tag : p(q, "tag").split(",")) {
            switch (tag.trim()) {
                case "cliente": r.put("cliente", cliente == null ? list() : list(financeiro(cliente))); break;
                case "condicaopagamento": r.put("condicaopagamento", condicoes(cliente)); break;
                case "formapagamento": r.put("formapagamento", formas(cliente)); break;
                case "parcelacartao": {
                    List<Object> l = new ArrayList<>();
                    for (Map<String, Object> x : s.rows("parcelas"))
                        l.add(map("parcela", str(x, "parcela"), "numero_parcela", lng(x, "numero_parcela"), "percentual", num(x, "percentual"), "forma", str(x, "forma")));
                    r.put("parcelacartao", l);
                    break;
                }
                case "grupo": r.put("grupo", grupos("grupos", "")); break;
                case "subgrupo": r.put("subgrupo", grupos("subgrupos", filtro(q, "subgrupo", "codigo_grupo"))); break;
                case "ofertagrupo": {
                    List<Object> l = new ArrayList<>();
                    for (Map<String, Object> x : s.rows("ofertaGrupos"))
                        l.add(map("grupo", str(x, "grupo"), "descricao", str(x, "descricao"), "imagemURL", s.url(str(x, "imagemURL"))));
                    r.put("ofertaGrupo", l);
                    break;
                }
                case "titulo": r.put("titulo", titulos(p(q, "chave"))); break;
                case "pedido_cadastrado": r.put("pedido_cadastrado", s.pedidos.historico(p(q, "chave"))); break;
                case "produto": r.put("produto", produtos(q, cliente)); break;
                default: break;
            }
        }
        return list(r);
    }

    private static String filtro(Map<String, Object> q, String nome, String campo) {
        for (Object f : arr(q.get("filtro"))) if (obj(f).containsKey(nome)) return str(obj(obj(f).get(nome)), campo);
        return "";
    }

    /** Credit left = limit minus what the customer still owes on invoices and on orders not yet invoiced. */
    Map<String, Object> financeiro(Map<String, Object> c) {
        double devido = 0;
        for (Map<String, Object> t : s.rows("titulos")) if (str(t, "cliente").equals(str(c, "chave"))) devido += num(t, "valor_saldo_titulo");
        for (Map<String, Object> o : s.rows("pedidos"))
            if (str(o, "cliente").equals(str(c, "chave")) && "enviado".equals(str(o, "situacao")) && "DP".equals(str(o, "formaPgto")))
                devido += num(o, "valorPagar");
        // The tolerance goes out as a fraction (10% as 0.1): the app takes saldo * (1 + tolerance).
        return map("limite_credito", num(c, "limite_credito"), "percentual_tolerancia_saldo_credito", num(c, "percentual_tolerancia_saldo_credito") / 100,
                "situacao_cliente", str(c, "situacao_cliente"), "saldo_limite_credito", Pedidos.r2(num(c, "limite_credito") - devido));
    }

    List<Object> condicoes(Map<String, Object> cliente) {
        List<Object> permitidas = cliente == null ? list() : arr(cliente.get("condicoes"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> x : s.rows("condicoes"))
            if (permitidas.isEmpty() || permitidas.contains(str(x, "codigo")))
                l.add(map("codigo", str(x, "codigo"), "descricao", str(x, "descricao"), "forma", str(x, "forma"),
                        "percentual_acrescimo_desconto", str(x, "percentual_acrescimo_desconto")));
        return l;
    }

    private List<Object> formas(Map<String, Object> cliente) {
        List<Object> usadas = new ArrayList<>();
        for (Object c : condicoes(cliente)) usadas.add(str(obj(c), "forma"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> x : s.rows("formas"))
            if (usadas.contains(str(x, "codigo"))) l.add(map("codigo", str(x, "codigo"), "descricao", str(x, "descricao")));
        return l;
    }

    private List<Object> grupos(String chave, String grupoPai) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> x : s.rows(chave)) {
            if (!grupoPai.isEmpty() && !grupoPai.equals(str(x, "grupo"))) continue;
            l.add(map("codigo", str(x, "codigo"), "descricao", str(x, "descricao"), "imagem_grupo", s.url(str(x, "imagem")),
                    "imagem_grupo_medium", s.url(str(x, "imagem")), "grupo", str(x, "grupo")));
        }
        return l;
    }

    /** A customer's invoices with the days overdue counted from today; the due date goes out as yyyyMMdd, as the app reads it. */
    private List<Object> titulos(String chave) {
        List<Object> l = new ArrayList<>();
        long hoje = java.time.LocalDate.now().toEpochDay();
        for (Map<String, Object> t : s.rows("titulos")) {
            if (!str(t, "cliente").equals(chave)) continue;
            String[] d = str(t, "data_vencimento").split("/");
            long venc = d.length == 3 ? java.time.LocalDate.of(Integer.parseInt(d[2]), Integer.parseInt(d[1]), Integer.parseInt(d[0])).toEpochDay() : hoje;
            long atraso = num(t, "valor_saldo_titulo") > 0 ? Math.max(0, hoje - venc) : 0;
            l.add(map("codigo_titulo", str(t, "codigo_titulo"), "numero_titulo", str(t, "numero_titulo"),
                    "descricao_forma_pagamento", str(t, "descricao_forma_pagamento"), "data_vencimento", data(str(t, "data_vencimento")),
                    "valor_saldo_titulo", str(t, "valor_saldo_titulo"), "valor_titulo", str(t, "valor_titulo"),
                    "quantidade_dias_atraso", String.valueOf(atraso), "parcela_titulo", str(t, "parcela_titulo"), "codigo_boleto", str(t, "codigo_boleto")));
        }
        return l;
    }

    // ---------------------------------------------------------------- products

    Map<String, Object> produto(String codigo) { return find(s.rows("produtos"), "codigo", codigo); }

    /** The customer's price table (the company's default one for a guest). */
    String tabela(Map<String, Object> cliente) {
        String t = cliente == null ? "" : str(cliente, "tabela");
        return t.isEmpty() ? str(obj(s.data.get("empresa")), "tabelaPadrao") : t;
    }

    double preco(Map<String, Object> p, Map<String, Object> cliente) {
        Map<String, Object> precos = obj(p.get("precos"));
        String t = tabela(cliente);
        if (precos.containsKey(t)) return num(precos, t);
        return precos.isEmpty() ? 0 : num(precos, precos.keySet().iterator().next());
    }

    /** An active campaign that the product activates, or null. */
    Map<String, Object> campanhaDe(String codigo) {
        for (Map<String, Object> c : s.pedidos.campanhasAtivas()) if (arr(c.get("produtos")).contains(codigo)) return c;
        return null;
    }

    private List<Object> lista(String chaveMapa, String chave) {
        return arr(obj(s.data.computeIfAbsent(chaveMapa, k -> map())).get(chave));
    }

    /** A product in the form the app reads, priced and flagged for the customer. */
    Map<String, Object> json(Map<String, Object> p, Map<String, Object> cliente, boolean comSugestao) {
        String chave = cliente == null ? "" : str(cliente, "chave");
        String codigo = str(p, "codigo");
        Map<String, Object> sub = find(s.rows("subgrupos"), "codigo", str(p, "subgrupo"));
        Map<String, Object> camp = campanhaDe(codigo);
        List<Object> imagens = new ArrayList<>();
        for (Object i : arr(p.get("imagens"))) imagens.add(s.url(String.valueOf(i)));
        if (imagens.isEmpty()) imagens.add(s.url("/imagens/produto-" + codigo + ".png"));
        List<Object> escalonado = new ArrayList<>();
        for (Object e : arr(p.get("escalonado")))
            escalonado.add(map("codigo_tabela_preco", tabela(cliente), "produto_id", codigo, "quantidade_faixa_inicial", lng(obj(e), "de"),
                    "quantidade_faixa_final", lng(obj(e), "ate"), "percentual_desconto", num(obj(e), "desconto")));
        List<Object> sugestoes = new ArrayList<>();
        if (comSugestao)
            for (Object c : arr(p.get("sugestao"))) { Map<String, Object> x = produto(String.valueOf(c)); if (x != null) sugestoes.add(json(x, cliente, false)); }
        int ocorrencias = 0;
        for (Map<String, Object> o : s.rows("pedidos"))
            if (str(o, "cliente").equals(chave)) for (Object i : arr(o.get("itens"))) if (str(obj(i), "codigo").equals(codigo)) ocorrencias++;
        // The app reads avisame true as "not asked yet" (its button then offers "Avise-me quando chegar").
        boolean avisame = true;
        for (Map<String, Object> a : s.rows("avisos")) if (str(a, "chave").equals(chave) && str(a, "produto").equals(codigo)) avisame = false;
        return map("codigo", codigo, "descricao", str(p, "descricao"), "multiplo_venda", str(p, "multiplo_venda").isEmpty() ? "1" : str(p, "multiplo_venda"),
                "ativador_campanha", camp != null ? "S" : "N", "codigo_campanha", camp != null ? str(camp, "codigo") : "",
                "tipo_produto", camp != null ? str(camp, "grupo") : "", "desconto_maximo", str(p, "desconto_maximo").isEmpty() ? "0" : str(p, "desconto_maximo"),
                "obs_desconto", str(p, "obs_desconto"), "previsao_estoque", str(p, "previsao_estoque"), "agrupamento", str(p, "agrupamento"),
                "quantLimiteProd", limite(p), "estoque", String.valueOf(lng(p, "estoque")), "unidadeDesc", str(p, "unidadeDesc"),
                "grupo", map("codigo", sub == null ? "" : str(sub, "grupo")), "subgrupo", map("codigo", str(p, "subgrupo")),
                "sugestao", sugestoes, "favorito", lista("favoritos", chave).contains(codigo), "avisame", avisame,
                "descricaoUni", str(p, "descricaoUni"), "tabeladepreco", list(map("valor_tabela_preco", preco(p, cliente), "codigo_tabela_preco", tabela(cliente))),
                "galeria_produto_medium", imagens, "quantidade_ocorrencia_produto", String.valueOf(ocorrencias), "unidade", str(p, "unidade"),
                "galeria_produto", imagens.get(0), "codigobarra", str(p, "codigobarra"), "preco_escalonado", escalonado);
    }

    /** A product's per-order quantity limit; the app reads 0 as a hard limit, so "no limit" (0 in the data) goes out as 9999. */
    static long limite(Map<String, Object> p) {
        return lng(p, "quantLimiteProd") > 0 ? lng(p, "quantLimiteProd") : 9999L;
    }

    static String normal(String t) {
        return Normalizer.normalize(t == null ? "" : t, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /**
     * filtro.produto: codigo_subgrupo, ean, DESCRICAO_PRODUTO (every word must match), lista_produto
     * (codes; overrides the subgroup), filtro_automatico (1 highlights first, 2 on sale, 3 in stock,
     * 4 cheapest first, 5 dearest first, 6 A-Z, other numbers a "Pra você" list id); offset pages by
     * empresa.pageSize.
     */
    private List<Object> produtos(Map<String, Object> q, Map<String, Object> cliente) {
        Map<String, Object> f = map();
        for (Object x : arr(q.get("filtro"))) if (obj(x).containsKey("produto")) f = obj(obj(x).get("produto"));
        String sub = str(f, "codigo_subgrupo"), ean = str(f, "ean"), texto = normal(str(f, "DESCRICAO_PRODUTO")), auto = str(f, "filtro_automatico");
        List<String> codigos = new ArrayList<>();
        for (Object c : arr(f.get("lista_produto"))) codigos.add(String.valueOf(c).replace("\"", "").trim());
        List<Object> daLista = null;
        if (auto.matches("\\d+") && Long.parseLong(auto) > 6) daLista = codigosDaLista(Long.parseLong(auto), cliente);
        List<Map<String, Object>> achados = new ArrayList<>();
        for (Map<String, Object> p : s.rows("produtos")) {
            String cod = str(p, "codigo");
            if (!codigos.isEmpty()) { if (!codigos.contains(cod)) continue; }
            else if (daLista != null) { if (!daLista.contains(cod)) continue; }
            else if (!sub.isEmpty() && texto.isEmpty() && !sub.equals(str(p, "subgrupo"))) continue;
            if (!ean.isEmpty() && !ean.equals(str(p, "codigobarra"))) continue;
            if (!texto.isEmpty()) {
                String alvo = normal(str(p, "descricao") + " " + cod + " " + str(p, "codigobarra"));
                boolean ok = true;
                for (String w : texto.split("\\s+")) if (!alvo.contains(w)) ok = false;
                if (!ok) continue;
            }
            if ("2".equals(auto) && num(p, "desconto_maximo") == 0 && arr(p.get("escalonado")).isEmpty() && campanhaDe(cod) == null) continue;
            if ("3".equals(auto) && num(p, "estoque") <= 0) continue;
            achados.add(p);
        }
        Comparator<Map<String, Object>> porNome = Comparator.comparing(p -> normal(str(p, "descricao")));
        switch (auto) {
            case "1": achados.sort(Comparator.comparing((Map<String, Object> p) -> !bool(p, "destaque")).thenComparing(porNome)); break;
            case "4": achados.sort(Comparator.comparingDouble(p -> preco(p, cliente))); break;
            case "5": achados.sort(Comparator.comparingDouble((Map<String, Object> p) -> preco(p, cliente)).reversed()); break;
            case "6": achados.sort(porNome); break;
            default: break;
        }
        long pagina = lng(obj(s.data.get("empresa")), "pageSize");
        if (pagina <= 0) pagina = 50;
        int de = (int) Math.max(0, lng(q, "offset"));
        List<Object> r = new ArrayList<>();
        for (int k = de; k < achados.size() && k < de + pagina; k++) r.add(json(achados.get(k), cliente, true));
        return r;
    }

    // ---------------------------------------------------------------- "Pra você", details, flags

    /** The "Pra você" lists: the data's lists for the customer, and the customer's favourites as list 100. */
    private List<Map<String, Object>> listas(Map<String, Object> cliente) {
        String chave = cliente == null ? "" : str(cliente, "chave");
        List<Map<String, Object>> r = new ArrayList<>();
        List<Object> favs = lista("favoritos", chave);
        if (!favs.isEmpty()) r.add(map("idlista", 100L, "descricao_lista", "Meus favoritos", "produtos", favs));
        for (Map<String, Object> l : s.rows("listas"))
            if (arr(l.get("clientes")).isEmpty() || arr(l.get("clientes")).contains(chave)) r.add(l);
        return r;
    }

    private List<Object> codigosDaLista(long id, Map<String, Object> cliente) {
        for (Map<String, Object> l : listas(cliente)) if (lng(l, "idlista") == id) return arr(l.get("produtos"));
        return new ArrayList<>();
    }

    /** A flat array of products, each with its list's idlista and descricao_lista, list by list. */
    Object listaMagica(Map<String, Object> q) {
        Map<String, Object> cliente = s.cliente(p(q, "chave"));
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> l : listas(cliente))
            for (Object c : arr(l.get("produtos"))) {
                Map<String, Object> p = produto(String.valueOf(c));
                if (p == null) continue;
                Map<String, Object> j = json(p, cliente, true);
                j.put("idlista", lng(l, "idlista"));
                j.put("descricao_lista", str(l, "descricao_lista"));
                r.add(j);
            }
        return r;
    }

    Object detalhe(Map<String, Object> q) {
        Map<String, Object> p = produto(p(q, "produto"));
        if (p == null) return map("status", false, "html", "<p>Produto não encontrado</p>");
        Map<String, Object> cliente = s.cliente(p(q, "chave"));
        String html = "<html><body><h3>" + str(p, "descricao") + "</h3>" + str(p, "detalhes")
                + "<p>Código: " + str(p, "codigo") + " &middot; EAN: " + str(p, "codigobarra") + "</p>"
                + "<p>Embalagem: " + str(p, "descricaoUni") + " &middot; venda em múltiplos de " + str(p, "multiplo_venda") + "</p>"
                + "<p>Preço: R$ " + String.format(Locale.ROOT, "%.2f", preco(p, cliente)).replace('.', ',') + "</p></body></html>";
        return map("status", true, "html", html);
    }

    /** "status" is the app's current flag: true asks to be told when the product is back, false cancels. */
    Object avisame(Map<String, Object> q) {
        String chave = p(q, "chave"), prod = p(q, "produto");
        if (produto(prod) == null) return map("status", false, "info", "Produto não encontrado");
        s.rows("avisos").removeIf(a -> str(a, "chave").equals(chave) && str(a, "produto").equals(prod));
        if (bool(q, "status")) s.rows("avisos").add(map("chave", chave, "cpf", p(q, "cpf"), "produto", prod, "data", hoje()));
        return map("status", true, "avisame", !bool(q, "status"));
    }

    Object favorito(Map<String, Object> q) {
        String chave = p(q, "chave"), prod = p(q, "produto");
        if (produto(prod) == null) return map("status", false, "remover", bool(q, "remover"));
        Map<String, Object> favs = obj(s.data.computeIfAbsent("favoritos", k -> map()));
        List<Object> l = arr(favs.get(chave));
        l.remove(prod);
        if (!bool(q, "remover")) l.add(prod);
        favs.put(chave, l);
        return map("status", true, "remover", bool(q, "remover"));
    }
}
