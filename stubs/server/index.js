// Stand-in for the app's own backend, which is not part of the project (see README): one Node process
// on 127.0.0.1:1337 serving Parse Server (users, installations, files, cloud code) at /parse, the app's
// REST routes (routes.js) and the live-tracking socket.io endpoint (orders.js), so that the app can
// run under Robolectric against this machine only. Started by start.sh, stopped by stop.sh.
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const C = require('./common');

fs.mkdirSync(C.RUNTIME, { recursive: true });
process.chdir(C.RUNTIME); // before loading parse-server: its logs and files adapter write under the working directory
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = parseInt(process.env.PORT, 10) || 1337;

// Mail (password reset, e-mail verification) is written to runtime/mail instead of being sent.
const emailAdapter = {
  sendMail: m => C.record('mail', m.to, m),
  sendPasswordResetEmail: ({ link, appName, user }) => C.record('mail', user.get('email'), {
    to: user.get('email'), subject: `Reset your ${appName} password`, text: `Open this link to choose a new password:\n${link}`, link,
  }),
};

// Numbers that the app reads as Double are marked by common.dec(); write them as decimals.
function decimals(req, res, next) {
  const send = res.send;
  res.send = function (body) {
    return send.call(this, typeof body === 'string' && body.includes(C.DEC) ? C.fixDecimals(body) : body);
  };
  next();
}

async function main() {
  const parse = new ParseServer({
    appId: 'rennolix',
    clientKey: 'rennolix',
    masterKey: process.env.PARSE_MASTER_KEY || 'rennolix-local-master',
    databaseURI: process.env.DATABASE_URI || 'postgres://rennolix:rennolix@127.0.0.1:5432/rennolix',
    serverURL: `http://127.0.0.1:${PORT}/parse`,
    publicServerURL: `${C.BASE}/parse`,
    appName: 'Rennolix',
    cloud: path.join(__dirname, 'cloud.js'),
    emailAdapter,
    filesAdapter: new FSFilesAdapter(),
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    enableSanitizedErrorResponse: false,
    logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
  });
  await parse.start();
  const app = express();
  app.disable('x-powered-by');
  app.use('/parse/functions', decimals);
  // A reset for an e-mail no user has answers EMAIL_NOT_FOUND (205), which the app shows in its own dialog
  // (Parse Server 9 answers success, or 101 when told otherwise)
  app.post('/parse/requestPasswordReset', express.json({ type: () => true }), async (req, res, next) => {
    const email = req.body && req.body.email;
    if (typeof email === 'string' && !(await C.Q(Parse.User).equalTo('email', email).first(C.M))) {
      return res.status(400).json({ code: 205, error: `No user found with email ${email}` });
    }
    next();
  });
  app.use('/parse', parse.app);
  app.use(require('./branch'));
  app.use(require('./routes'));
  const server = http.createServer(app);
  require('./orders').attachSocket(server);
  server.listen(PORT, '127.0.0.1', () => {
    if (process.env.PID_FILE) fs.writeFileSync(process.env.PID_FILE, String(process.pid));
    console.log(`backend stand-in listening on http://127.0.0.1:${PORT}`);
  });
}

main().catch(e => { console.error(e); process.exit(1); });
