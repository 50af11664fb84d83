// Stand-in for Branch's link API (api2.branch.io), which is not part of the project (see README): the
// app's Branch SDK is pointed at this process by LOCAL_BACKEND (BranchHelper). It opens sessions, makes
// short links on this server and keeps their data, which a session opened from such a link answers,
// and takes the profile, logout, event and close calls. Mounted by index.js.
'use strict';
const express = require('express');
const crypto = require('crypto');
const C = require('./common');

const r = express.Router();
const token = () => crypto.randomBytes(8).toString('hex');
const identity = id => ({ identity_id: id, link: `${C.BASE}/l/${id}` }); // the SDK keeps a link per identity; none is opened here
r.use('/v1', express.json());

// A session (install: the first open on a device). Opened from one of the links below, it carries that link's data.
async function session(req, res) {
  const b = req.body || {}, install = req.path === '/v1/install';
  const code = /\/l\/(\w+)$/.exec(String(b.external_intent_uri || '').split('?')[0]);
  const link = code && (await C.Q('BranchLink').get(code[1], C.M).catch(() => null));
  const data = { ...(link ? JSON.parse(link.get('data')) : {}), '+clicked_branch_link': !!link, '+is_first_session': install };
  res.json({ session_id: token(), ...identity(b.identity_id || token()), device_fingerprint_id: b.device_fingerprint_id || token(),
    data: JSON.stringify(data) });
}
r.post('/v1/install', session);
r.post('/v1/open', session);

// A short link: the link's parameters with its channel, feature, campaign and stage, as a session gets them.
r.post('/v1/url', async (req, res) => {
  const { data, channel, feature, campaign, stage, tags } = req.body || {};
  const o = await C.create('BranchLink', { data: JSON.stringify({ ...data, '~channel': channel, '~feature': feature, '~campaign': campaign, '~stage': stage, '~tags': tags }) });
  res.json({ url: `${C.BASE}/l/${o.id}` });
});

// The user's identity (identify and logout) and what the app reports; only success matters to the SDK.
r.post('/v1/profile', (req, res) => res.json({ ...identity(req.body.identity_id || token()), identity: req.body.identity }));
r.post('/v1/logout', (req, res) => res.json({ session_id: token(), ...identity(token()) }));
r.post(['/v1/event', '/v1/close'], (req, res) => res.json({}));

module.exports = r;
