/*
 * Stand-in for the app's backend server, which can't be had: the order engine behind the
 * "selfcamp" service (tipoRetorno 1 campaigns, 2 activate campaigns, 3 items, 4 activated
 * campaigns, 6 payment, 7 open/check the order, 8 send, 9 cancel, 11 repeat) and the order
 * history, computing prices, discounts, bonuses, freight and totals from the stand-in's data.
 */
package backend;

import static backend.BackendServer.*;
import static backend.Json.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Pedidos {
    private final BackendServer s;

    Pedidos(BackendServer s) { this.s = s; }

    static double r2(double v) { return Math.round(v * 100.0) / 100.0; }

    private Map<String, Object> empresa() { return obj(s.data.get("empresa")); }

    Object selfcamp(Map<String, Object> q) {
        String cli = p(q, "codigoCli");
        Map<String, Object> cliente = s.cliente(cli);
        if (cliente == null) return list(map("status", false, "info", "Cliente não encontrado", "mensagem", "Cliente não encontrado"));
        String login = usuarioLogin(q);
        switch ((int) lng(q, "tipoRetorno")) {
            case 1: return campanhas(aberto(cli, p(q, "orcamento"), false), cliente);
            case 2: {
                Map<String, Object> o = aberto(cli, p(q, "orcamento"), true);
                List<Object> r = new ArrayList<>();
                Map<String, Object> ativ = obj(o.get("campanhas"));
                for (Object x : arr(q.get("campanha"))) {
                    Map<String, Object> c = find(campanhasAtivas(), "codigo", str(obj(x), "campanha"));
                    if (c == null) continue;
                    long qt = Math.max(0, lng(obj(x), "quantSolicitada"));
                    if (lng(c, "quantLimite") > 0) qt = Math.min(qt, lng(c, "quantLimite"));
                    if (qt == 0) ativ.remove(str(c, "codigo")); else ativ.put(str(c, "codigo"), qt);
                    if (bool(c, "isAutomatico") && !arr(c.get("produtos")).isEmpty()) {
                        // An automatic campaign puts its activator product in the order, quantEssencial per activation.
                        String ativ1 = String.valueOf(arr(c.get("produtos")).get(0));
                        objs(o.get("itens")).removeIf(i -> str(i, "codigo").equals(ativ1));
                        if (qt > 0) objs(o.get("itens")).add(map("codigo", ativ1, "quantidade", qt * Math.max(1, lng(c, "quantEssencial"))));
                    }
                    r.add(map("codigoBon", str(c, "codigo"), "quantSolicitada", String.valueOf(qt)));
                }
                o.put("campanhas", ativ);
                return q.containsKey("grupo") ? ativadas(o, cliente, p(q, "grupo"), p(q, "pesquisa")) : r;
            }
            case 3: {
                Map<String, Object> o = aberto(cli, p(q, "orcamento"), true);
                aplicarObs(o, q);
                if (!p(q, "codigoCond").isEmpty()) o.put("codigoCond", p(q, "codigoCond"));
                if (!p(q, "formaPgto").isEmpty()) o.put("formaPgto", p(q, "formaPgto"));
                for (Object x : arr(q.get("produto"))) {
                    String cod = str(obj(x), "codigoProd");
                    Map<String, Object> prod = s.catalogo.produto(cod);
                    long qt = lng(obj(x), "quantidade");
                    List<Map<String, Object>> itens = objs(o.get("itens"));
                    itens.removeIf(i -> str(i, "codigo").equals(cod));
                    if (prod == null || qt <= 0) continue;
                    if (lng(prod, "quantLimiteProd") > 0) qt = Math.min(qt, lng(prod, "quantLimiteProd"));
                    itens.add(map("codigo", cod, "quantidade", qt));
                }
                return list(calcular(o, cliente, login, true));
            }
            case 4: return ativadas(aberto(cli, p(q, "orcamento"), false), cliente, p(q, "grupo"), p(q, "pesquisa"));
            case 6: {
                Map<String, Object> o = aberto(cli, p(q, "orcamento"), true);
                aplicarObs(o, q);
                Map<String, Object> cond = condicao(cliente, p(q, "codigoCond"));
                String forma = p(q, "formaPgto");
                if (cond != null && (forma.isEmpty() || forma.equals(str(cond, "forma")))) {
                    o.put("codigoCond", str(cond, "codigo"));
                    o.put("formaPgto", str(cond, "forma"));
                } else if (!forma.isEmpty()) {
                    for (Object c : s.catalogo.condicoes(cliente))
                        if (str(obj(c), "forma").equals(forma)) { o.put("codigoCond", str(obj(c), "codigo")); o.put("formaPgto", forma); break; }
                }
                return list(calcular(o, cliente, login, true));
            }
            case 7: {
                Map<String, Object> o = aberto(cli, p(q, "orcamento"), false);
                boolean existe = o != null && !objs(o.get("itens")).isEmpty();
                if (o == null) o = novo(cli, false);
                return list(calcular(o, cliente, login, existe));
            }
            case 8: return list(enviar(q, cliente, login));
            case 9: {
                Map<String, Object> o = find(s.rows("pedidos"), "numero", p(q, "orcamento"));
                if (o == null || !str(o, "cliente").equals(cli)) return list(map("status", false, "mensagem", "Pedido não encontrado", "info", "Pedido não encontrado"));
                if (!"aberto".equals(str(o, "situacao")) && !"enviado".equals(str(o, "situacao")))
                    return list(map("status", false, "mensagem", "O pedido " + str(o, "numero") + " não pode mais ser cancelado", "info", "Pedido já faturado"));
                o.put("situacao", "cancelado");
                return list(map("status", true, "mensagem", "Pedido " + str(o, "numero") + " cancelado", "info", "Pedido cancelado"));
            }
            case 11: {
                Map<String, Object> origem = find(s.rows("pedidos"), "numero", p(q, "orcamento"));
                if (origem == null || !str(origem, "cliente").equals(cli))
                    return list(map("status", false, "info", "Pedido não encontrado", "mensagem", "Pedido não encontrado"));
                Map<String, Object> o = aberto(cli, "", true);
                if (o == origem) return list(calcular(o, cliente, login, true));
                List<Object> itens = new ArrayList<>();
                for (Map<String, Object> i : objs(origem.get("itens")))
                    if (s.catalogo.produto(str(i, "codigo")) != null && lng(i, "quantidade") > 0)
                        itens.add(map("codigo", str(i, "codigo"), "quantidade", lng(i, "quantidade")));
                o.put("itens", itens);
                if (!str(origem, "codigoCond").isEmpty()) { o.put("codigoCond", str(origem, "codigoCond")); o.put("formaPgto", str(origem, "formaPgto")); }
                Map<String, Object> r = calcular(o, cliente, login, true);
                r.put("info", "Pedido " + str(origem, "numero") + " copiado para o pedido " + str(o, "numero"));
                return list(r);
            }
            default: return list(map("status", false, "info", "tipoRetorno desconhecido", "mensagem", "tipoRetorno desconhecido"));
        }
    }

    private String usuarioLogin(Map<String, Object> q) {
        Map<String, Object> u = s.usuarioDe(q);
        return u == null ? "" : str(u, "login");
    }

    private static void aplicarObs(Map<String, Object> o, Map<String, Object> q) {
        if (q.containsKey("observacao")) o.put("observacao", p(q, "observacao"));
    }

    /** The customer's open order: the one numbered orcamento, else the customer's only open one; created when asked. */
    private Map<String, Object> aberto(String cli, String orcamento, boolean criar) {
        Map<String, Object> o = null;
        if (!orcamento.isEmpty() && !"0".equals(orcamento)) {
            o = find(s.rows("pedidos"), "numero", orcamento);
            if (o != null && !str(o, "cliente").equals(cli)) o = null;
        }
        if (o == null)
            for (Map<String, Object> x : s.rows("pedidos"))
                if (str(x, "cliente").equals(cli) && "aberto".equals(str(x, "situacao"))) o = x;
        return o == null && criar ? novo(cli, true) : o;
    }

    private Map<String, Object> novo(String cli, boolean guardar) {
        long maior = lng(empresa(), "primeiroPedido");
        for (Map<String, Object> x : s.rows("pedidos")) try { maior = Math.max(maior, Long.parseLong(str(x, "numero"))); } catch (NumberFormatException e) { }
        Map<String, Object> cliente = s.cliente(cli);
        Map<String, Object> cond = condicao(cliente, str(cliente, "condicaoPadrao"));
        Map<String, Object> o = map("numero", guardar ? String.valueOf(maior + 1) : "", "cliente", cli, "situacao", "aberto",
                "data_pedido", hoje(), "codigoCond", cond == null ? "" : str(cond, "codigo"), "formaPgto", cond == null ? "" : str(cond, "forma"),
                "observacao", "", "itens", new ArrayList<>(), "campanhas", new LinkedHashMap<>());
        if (guardar) s.rows("pedidos").add(o);
        return o;
    }

    /** The given condition when the customer may use it, else the customer's first one. */
    private Map<String, Object> condicao(Map<String, Object> cliente, String codigo) {
        List<Object> cs = s.catalogo.condicoes(cliente);
        for (Object c : cs) if (str(obj(c), "codigo").equals(codigo)) return obj(c);
        return cs.isEmpty() ? null : obj(cs.get(0));
    }

    List<Map<String, Object>> campanhasAtivas() {
        List<Map<String, Object>> r = new ArrayList<>();
        String h = data(hoje());
        for (Map<String, Object> c : s.rows("campanhas")) {
            String de = data(str(c, "dataInicio")), ate = data(str(c, "dataFinal"));
            if ((de.isEmpty() || de.compareTo(h) <= 0) && (ate.isEmpty() || ate.compareTo(h) >= 0)) r.add(c);
        }
        return r;
    }

    /** Unit price for a quantity: the table price less the product's discount, or its price tiers past the first. */
    private double valorItem(Map<String, Object> p, double tabela, long qtFaixa) {
        List<Object> faixas = arr(p.get("escalonado"));
        double v = tabela;
        if (faixas.isEmpty() || qtFaixa <= lng(obj(faixas.get(0)), "ate")) return r2(v - v * num(p, "desconto_maximo") / 100);
        for (Object f : faixas)
            if (qtFaixa >= lng(obj(f), "de") && qtFaixa <= lng(obj(f), "ate")) v -= v * num(obj(f), "desconto") / 100;
        return r2(v);
    }

    /** How far a campaign is reached by the order: activator quantity and value, activations reached. */
    private long[] progresso(Map<String, Object> c, Map<String, Object> o, Map<String, Object> cliente) {
        long qt = 0, valor = 0;
        for (Map<String, Object> i : objs(o == null ? null : o.get("itens")))
            if (arr(c.get("produtos")).contains(str(i, "codigo"))) {
                qt += lng(i, "quantidade");
                Map<String, Object> p = s.catalogo.produto(str(i, "codigo"));
                if (p != null) valor += Math.round(s.catalogo.preco(p, cliente) * lng(i, "quantidade") * 100);
            }
        long ess = Math.max(1, lng(c, "quantEssencial"));
        long possivel = valor / 100.0 >= num(c, "minimoVenda") ? qt / ess : 0;
        long pedida = bool(c, "isAutomatico") ? possivel : lng(obj(o == null ? null : o.get("campanhas")), str(c, "codigo"));
        long ativ = Math.min(pedida, possivel);
        if (lng(c, "quantLimite") > 0) ativ = Math.min(ativ, lng(c, "quantLimite"));
        return new long[]{qt, valor, ativ, pedida};
    }

    /** The order as the app reads it (types 3, 6, 7, 11), with prices, bonuses and totals computed now. */
    Map<String, Object> calcular(Map<String, Object> o, Map<String, Object> cliente, String login, boolean status) {
        Map<String, Long> grupos = new LinkedHashMap<>();
        for (Map<String, Object> i : objs(o.get("itens"))) {
            Map<String, Object> p = s.catalogo.produto(str(i, "codigo"));
            if (p != null && !str(p, "agrupamento").isEmpty()) grupos.merge(str(p, "agrupamento"), lng(i, "quantidade"), Long::sum);
        }
        Map<String, Long> bonus = new LinkedHashMap<>();
        List<String> ativadores = new ArrayList<>();
        for (Map<String, Object> c : campanhasAtivas()) {
            long[] pr = progresso(c, o, cliente);
            if (pr[2] > 0) {
                bonus.merge(str(c, "codProdBon"), pr[2] * lng(c, "quantBoni"), Long::sum);
                for (Object a : arr(c.get("produtos"))) ativadores.add(String.valueOf(a));
            }
        }
        double bruto = 0, desconto = 0, bonificacao = 0;
        List<Object> produtos = new ArrayList<>();
        List<String> comItem = new ArrayList<>();
        for (Map<String, Object> i : objs(o.get("itens"))) comItem.add(str(i, "codigo"));
        List<Map<String, Object>> linhas = new ArrayList<>(objs(o.get("itens")));
        for (String b : bonus.keySet()) if (!comItem.contains(b)) linhas.add(map("codigo", b, "quantidade", 0L));
        for (Map<String, Object> i : linhas) {
            Map<String, Object> p = s.catalogo.produto(str(i, "codigo"));
            if (p == null) continue;
            long qt = lng(i, "quantidade");
            double tabela = s.catalogo.preco(p, cliente);
            long qtFaixa = str(p, "agrupamento").isEmpty() ? qt : grupos.getOrDefault(str(p, "agrupamento"), qt);
            double item = valorItem(p, tabela, qtFaixa);
            bruto += qt * tabela;
            desconto += qt * (tabela - item);
            long qb = bonus.getOrDefault(str(p, "codigo"), 0L);
            bonificacao += qb * item;
            Map<String, Object> j = s.catalogo.json(p, cliente, false);
            produtos.add(map("codigoProd", str(p, "codigo"), "descricao", str(p, "descricao"), "quantidade", qt, "valorItem", item,
                    "valorTabela", tabela, "valorDesconto", r2(tabela - item), "codBarra", str(p, "codigobarra"), "url", j.get("galeria_produto"),
                    "estoque", j.get("estoque"), "multiploVenda", j.get("multiplo_venda"), "unidade", str(p, "unidade"),
                    "descontoPromo", j.get("desconto_maximo"), "agrupamento", str(p, "agrupamento"), "quantLimiteProd", Catalogo.limite(p),
                    "campanhaAtiva", ativadores.contains(str(p, "codigo")), "galeria_produto_medium", j.get("galeria_produto_medium"),
                    "campanha", qb > 0 ? list(map("quantBoni", qb)) : list()));
        }
        bruto = r2(bruto);
        desconto = r2(desconto);
        double liquido = bruto - desconto, pctVolume = 0;
        for (Object f : arr(empresa().get("descontoVolume")))
            if (liquido >= num(obj(f), "acima")) pctVolume = Math.max(pctVolume, num(obj(f), "percentual"));
        double volume = r2(liquido * pctVolume / 100);
        Map<String, Object> cond = condicao(cliente, str(o, "codigoCond"));
        double pctCond = cond == null ? 0 : num(cond, "percentual_acrescimo_desconto");
        double semFrete = r2((liquido - volume) * (1 + pctCond / 100));
        Map<String, Object> frete = obj(empresa().get("frete"));
        double valorFrete = bruto == 0 || semFrete >= num(frete, "gratisAcima") ? 0 : num(frete, "valor");
        String previsao = LocalDate.now().plusDays(lng(empresa(), "diasEntrega")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ROOT));
        return map("status", status, "orcamento", str(o, "numero"), "codigoCond", cond == null ? "" : str(cond, "codigo"),
                "formaPgto", cond == null ? str(o, "formaPgto") : str(cond, "forma"), "valorTotal", bruto, "valorDesconto", desconto,
                "descontoPromo", bruto == 0 ? 0.0 : r2(desconto * 100 / bruto), "valorDescontoVolume", volume, "descontoVolume", pctVolume,
                "valorBonificacao", r2(bonificacao), "percentualBoni", bruto == 0 ? 0.0 : r2(bonificacao * 100 / bruto),
                "valorPagar", r2(semFrete + valorFrete), "percentualTotalPedido", bruto == 0 ? 0.0 : r2((desconto + volume) * 100 / bruto),
                "descontoFin", pctCond, "observacao", str(o, "observacao"), "valorFrete", valorFrete,
                "mensagemFrete", valorFrete == 0 ? "Frete grátis" : String.format(Locale.ROOT, "Frete grátis acima de R$ %.2f", num(frete, "gratisAcima")).replace('.', ','),
                "quantNotificacao", (long) s.naoLidas(login), "previsaoEntrega", previsao, "valorMinimo", num(empresa(), "valorMinimo"),
                "quantItemMaximo", str(empresa(), "quantItemMaximo"), "pedidoAtualizado", false, "produto", produtos);
    }

    private Object campanhas(Map<String, Object> o, Map<String, Object> cliente) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> c : campanhasAtivas()) {
            long[] pr = progresso(c, o, cliente);
            Map<String, Object> bon = s.catalogo.produto(str(c, "codProdBon"));
            r.add(map("url", s.url(str(c, "url")), "tipoCampanha", str(c, "tipoCampanha"), "minimoVenda", str(c, "minimoVenda"),
                    "totalBoni", String.valueOf(pr[2] * lng(c, "quantBoni")), "codigoCli", str(cliente, "chave"), "orcamento", o == null ? "" : str(o, "numero"),
                    "quantLimite", str(c, "quantLimite"), "codProdBon", str(c, "codProdBon"), "descricaoProd", bon == null ? "" : str(bon, "descricao"),
                    "codigoBon", str(c, "codigo"), "descricao", str(c, "descricao"), "quantAtivada", String.valueOf(pr[2]),
                    "quantSelecionada", String.valueOf(pr[3]), "dataInicio", str(c, "dataInicio"), "dataFinal", str(c, "dataFinal"),
                    "quantEssencial", str(c, "quantEssencial"), "objetos", objetos(c)));
        }
        if (r.isEmpty()) r.add(map());
        return r;
    }

    private List<Object> objetos(Map<String, Object> c) {
        List<Object> l = new ArrayList<>();
        for (Object a : arr(c.get("produtos"))) {
            Map<String, Object> p = s.catalogo.produto(String.valueOf(a));
            l.add(map("tipo", "VENDA", "codigoProd", String.valueOf(a), "descricao", p == null ? "" : str(p, "descricao")));
        }
        Map<String, Object> b = s.catalogo.produto(str(c, "codProdBon"));
        l.add(map("tipo", "BONIFICACAO", "codigoProd", str(c, "codProdBon"), "descricao", b == null ? "" : str(b, "descricao")));
        return l;
    }

    /** The campaigns of an offer group (or matching a search) with how far the order reaches each. */
    private Object ativadas(Map<String, Object> o, Map<String, Object> cliente, String grupo, String pesquisa) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> c : campanhasAtivas()) {
            if (!grupo.isEmpty() && !grupo.equals(str(c, "grupo"))) continue;
            if (grupo.isEmpty() && !pesquisa.isEmpty() && !Catalogo.normal(str(c, "descricao")).contains(Catalogo.normal(pesquisa))) continue;
            long[] pr = progresso(c, o, cliente);
            long ess = Math.max(1, lng(c, "quantEssencial"));
            Map<String, Object> bon = s.catalogo.produto(str(c, "codProdBon"));
            String ativ1 = arr(c.get("produtos")).isEmpty() ? "" : String.valueOf(arr(c.get("produtos")).get(0));
            Map<String, Object> pa = s.catalogo.produto(ativ1);
            double precoBon = bon == null ? 0 : s.catalogo.preco(bon, cliente);
            long totalBoni = pr[2] * lng(c, "quantBoni");
            // The app reads quantNecessaria as the units of one activation and quantEssencial as those of the
            // activations asked for (their ratio), percetualBoni as the progress bar's percent (100 = reached),
            // valorVenda/valorBoni as the value of one activation, codigoProdAtiv as the activator codes joined by ';',
            // and the dates as yyyyMMdd.
            double alvo = ess * Math.max(1, pr[3]);
            r.add(map("isBanner", bool(c, "isBanner"), "urlBanner", s.url(str(c, "urlBanner")), "codigoBon", str(c, "codigo"),
                    "descricao", str(c, "descricao"), "quantSelecionada", String.valueOf(pr[3]), "quantSolicitada", String.valueOf(pr[3]),
                    "mesclarImagem", bool(c, "mesclarImagem"), "codProdBon", str(c, "codProdBon"), "descricaoProd", bon == null ? "" : str(bon, "descricao"),
                    "codigoProdAtiv", String.join(";", arr(c.get("produtos")).stream().map(String::valueOf).toArray(String[]::new)), "descricaoProdAtiv", pa == null ? "" : str(pa, "descricao"), "descricaoAtiv", str(c, "descricao"),
                    "quantLimite", str(c, "quantLimite"), "quantAtivada", String.valueOf(pr[2]), "quantNecessaria", String.valueOf(ess),
                    "quantEssencial", String.valueOf(ess * pr[3]), "valorPedido", pr[1] / 100.0, "quantPedido", pr[0],
                    "quantPedBoni", String.valueOf(totalBoni), "quantPedVend", String.valueOf(pr[0]),
                    "percetualBoni", String.valueOf(r2(Math.min(100, pr[0] * 100 / alvo))),
                    "ativo", pr[2] > 0, "tipoCampanha", str(c, "tipoCampanha"), "unidadeCampanha", str(c, "unidadeCampanha"),
                    "url", s.url(str(c, "url")), "url_medium", s.url(str(c, "url")), "coletarProd", str(c, "coletarProd"),
                    "dataInicio", data(str(c, "dataInicio")), "dataFinal", data(str(c, "dataFinal")), "minimoVenda", str(c, "minimoVenda"),
                    "totalBoni", String.valueOf(totalBoni), "quantProxAtiv", String.valueOf(ess - pr[0] % ess),
                    "isAutomatico", bool(c, "isAutomatico"), "valorBoni", r2(lng(c, "quantBoni") * precoBon),
                    "valorVenda", pa == null ? 0.0 : r2(ess * s.catalogo.preco(pa, cliente)),
                    "destaque", bool(c, "destaque"), "objetos", objetos(c), "orcamento", o == null ? "" : str(o, "numero")));
        }
        if (r.isEmpty()) r.add(map());
        return r;
    }

    /** Type 8: checks and sends the open order; it then waits for invoicing. */
    private Map<String, Object> enviar(Map<String, Object> q, Map<String, Object> cliente, String login) {
        Map<String, Object> o = aberto(str(cliente, "chave"), p(q, "orcamento"), false);
        if (o == null || !"aberto".equals(str(o, "situacao"))) return map("status", false, "mensagem", "Pedido não encontrado", "pesquisa", false);
        if (!p(q, "codigoCond").isEmpty()) o.put("codigoCond", p(q, "codigoCond"));
        aplicarObs(o, q);
        Map<String, Object> t = calcular(o, cliente, login, true);
        boolean temItem = false;
        for (Map<String, Object> i : objs(o.get("itens"))) if (lng(i, "quantidade") > 0) temItem = true;
        String erro = null;
        if (!temItem) erro = "O pedido não tem itens";
        else if (num(t, "valorPagar") < num(t, "valorMinimo"))
            erro = String.format(Locale.ROOT, "O valor mínimo do pedido é R$ %.2f", num(t, "valorMinimo")).replace('.', ',');
        else if ("B".equalsIgnoreCase(str(cliente, "situacao_cliente"))) erro = "Cliente bloqueado para compras";
        else if ("DP".equals(str(t, "formaPgto"))) {
            Map<String, Object> fin = s.catalogo.financeiro(cliente);
            double saldo = num(fin, "saldo_limite_credito") * (1 + num(fin, "percentual_tolerancia_saldo_credito"));
            if (num(t, "valorPagar") > saldo) erro = "Limite de crédito insuficiente para este pedido";
        } else if (!s.gateway.aprovada(p(q, "codigoAut")))
            erro = "Pagamento com cartão não autorizado";
        if (erro != null) return map("status", false, "mensagem", erro, "pesquisa", false);
        List<Object> itens = new ArrayList<>();
        for (Object x : arr(t.get("produto"))) {
            Map<String, Object> i = obj(x);
            long bon = arr(i.get("campanha")).isEmpty() ? 0 : lng(obj(arr(i.get("campanha")).get(0)), "quantBoni");
            itens.add(map("codigo", str(i, "codigoProd"), "quantidade", lng(i, "quantidade"), "bonificado", bon, "valor", num(i, "valorItem")));
        }
        o.put("itens", itens);
        o.put("situacao", "enviado");
        o.put("data_pedido", hoje());
        o.put("formaPgto", str(t, "formaPgto"));
        o.put("valorPagar", num(t, "valorPagar"));
        o.put("frete", num(t, "valorFrete"));
        o.put("email", p(q, "email"));
        o.put("pagamento", map("codigoAut", p(q, "codigoAut"), "bandeira", p(q, "bandeira"), "cartao", p(q, "cartao"), "nsu", p(q, "nsu"),
                "parcela", p(q, "parcela"), "numero_parcela", p(q, "numero_parcela"), "percentual", p(q, "percentual")));
        boolean avaliou = false;
        for (Map<String, Object> a : s.rows("avaliacoes")) if (str(a, "login").equalsIgnoreCase(p(q, "email"))) avaliou = true;
        return map("status", true, "mensagem", "Pedido " + str(o, "numero") + " enviado com sucesso! Previsão de entrega: " + str(t, "previsaoEntrega"),
                "pesquisa", !avaliou);
    }

    private static final String[][] SITUACOES = {{"aberto", "1", "Em Orcamento"}, {"enviado", "2", "Aguardando faturamento"},
            {"faturado", "3", "Faturado"}, {"cancelado", "4", "Cancelado"}};

    /** The customer's orders, newest first, in the pedido_cadastrado form. */
    List<Object> historico(String chave) {
        Map<String, Object> cliente = s.cliente(chave);
        List<Map<String, Object>> ordem = new ArrayList<>();
        for (Map<String, Object> o : s.rows("pedidos"))
            if (str(o, "cliente").equals(chave) && !objs(o.get("itens")).isEmpty()) ordem.add(o);
        ordem.sort((a, b) -> Long.compare(lng(b, "numero"), lng(a, "numero")));
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> o : ordem) {
            String[] sit = SITUACOES[0];
            for (String[] x : SITUACOES) if (x[0].equals(str(o, "situacao"))) sit = x;
            boolean faturado = "faturado".equals(sit[0]);
            List<Object> itens = new ArrayList<>();
            double total = 0;
            for (Map<String, Object> i : objs(o.get("itens"))) {
                Map<String, Object> p = s.catalogo.produto(str(i, "codigo"));
                double v = i.containsKey("valor") ? num(i, "valor") : p == null ? 0 : s.catalogo.preco(p, cliente);
                long qf = faturado ? (i.containsKey("quantidade_faturada") ? lng(i, "quantidade_faturada") : lng(i, "quantidade")) : 0;
                total += (faturado ? qf : lng(i, "quantidade")) * v;
                itens.add(map("codigo_produto", str(i, "codigo"), "descricao_produto", p == null ? str(i, "codigo") : str(p, "descricao"),
                        "quantidade_faturada", String.valueOf(qf), "quantidade_venda", String.valueOf(lng(i, "quantidade")),
                        "valor_preco_unitario", String.valueOf(r2(v)), "valor_preco_total", String.valueOf(r2(v * lng(i, "quantidade"))),
                        "url", p == null ? "" : s.catalogo.json(p, cliente, false).get("galeria_produto")));
            }
            Map<String, Object> cond = find(s.rows("condicoes"), "codigo", str(o, "codigoCond"));
            r.add(map("codigo_pedido", str(o, "numero"), "descricao_condicao_pagamento", cond == null ? "" : str(cond, "descricao"),
                    "data_pedido", str(o, "data_pedido"), "valor_faturado", String.valueOf(r2(o.containsKey("valorPagar") && !faturado ? num(o, "valorPagar") : total)),
                    "data_faturamento", str(o, "data_faturamento"), "descricao_tipo_pedido", "Venda", "descricao_situacao_pedido", sit[2],
                    "tipo_situacao_pedido", Long.parseLong(sit[1]), "frete", String.valueOf(num(o, "frete")), "nf", str(o, "nf"),
                    "itens_pedido_cadastrado", itens));
        }
        return r;
    }
}
