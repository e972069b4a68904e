-- The single AppContext row the app reads with AppContext.getFirst(): company id sent as empresa_id,
-- Basic credentials of the image server, and empty last user/password (LogInActivity calls isEmpty on them).
INSERT INTO AppContext (uid, controleTela, controleTelaOportunidade, controleTelaPraVoce, Distribuidor_isLogged, Empresa_id, firebaseTokenAtual, firebaseTokenFoiRegistrado, imgMctSrvPass, imgMctSrvUser, tenantID, tutorial_pedido, ultimoSenha, ultimoUsuario) VALUES ('AppContext$UID::{1}', 0, 0, 0, 0, 1, '', 0, 'demo', 'demo', '', 0, '', '');
