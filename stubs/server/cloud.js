// Stand-in for the app's own backend, which is not part of the project (see README): the Parse cloud
// functions that the app's RennolixCloud calls. All need a signed-in user; errors are Parse errors
// whose message is {scy_error_title, scy_error_msg} JSON.
//   getPromoCodes {} -> [promo]          addPromoCode {code} -> promo
//   getCards {} -> {cards, defaultCardID} addCard {brand, last4, exp_month, exp_year, token} -> {card, defSource}
//   deleteCard {cardID}, makePrimaryCard {cardID} -> {success, defSource}
//   saveAddress {request.Address fields} -> address     pinVerification {mobile, pin} -> {sent}
//   rateAndTip {orderID, tip, rating} -> {success, message}
//   getOrderHistory {page (from 1), size} -> {total, page, size, orders}
//   getOrder | getOrderHistoryDetail | refreshOrder {orderID} -> order    getLatestOrders {} -> {orders}
'use strict';
const C = require('./common');
const O = require('./orders');
const { Q, M, dec, iso, mk, ADDRESS_FIELDS } = C;

const fail = (title, msg, code = 141) => new Parse.Error(code, C.errorJSON(title, msg));
const parseDate = s => ({ __type: 'Date', iso: new Date(s).toISOString() });

// Every function runs for a signed-in user.
function define(name, fn) {
  Parse.Cloud.define(name, async req => {
    if (!req.user) throw fail('Please sign in', 'Your session has ended. Please sign in again.', Parse.Error.INVALID_SESSION_TOKEN);
    return fn(req.params || {}, req.user, req);
  });
}

// ---- promos ----
const promoMap = def => ({ code: def.code, value_type: def.value_type, val: dec(def.val), label: def.label, desc: def.desc, expDate: parseDate(def.expires) });

// Users get the sign-up promos once (rows stay, marked used, after an order uses them).
async function welcome(user) {
  for (const code of mk.signup_promos) {
    if (!(await Q('UserPromo').equalTo('userId', user.id).equalTo('code', code).first(M))) await C.create('UserPromo', { userId: user.id, code, used: false });
  }
}

define('getPromoCodes', async (p, user) => {
  await welcome(user);
  const rows = await Q('UserPromo').equalTo('userId', user.id).equalTo('used', false).ascending('createdAt').find(M);
  const out = [];
  for (const r of rows) {
    const def = C.promoDef(r.get('code'));
    if (!(await C.promoProblem(def, user))) out.push(promoMap(def));
  }
  const credit = await C.creditBalance(user);
  if (credit > 0) {
    out.push({ code: 'CREDIT', value_type: 'credit', val: dec(credit), balance: dec(credit), display: `${C.usd(credit)} credit`,
      expires: parseDate(Date.now() + mk.gift_cards.credit_expires_days * 864e5) });
  }
  return out;
});

define('addPromoCode', async (p, user) => {
  const def = C.promoDef(p.code), problem = await C.promoProblem(def, user);
  if (problem) throw fail('Invalid promo code', problem);
  const row = await Q('UserPromo').equalTo('userId', user.id).equalTo('code', def.code).first(M);
  if (!row) await C.create('UserPromo', { userId: user.id, code: def.code, used: false });
  return promoMap(def);
});

// ---- cards (the token comes from the app's card-tokenising stand-in and is only stored) ----
const cardMap = c => ({ id: c.id, brand: c.get('brand'), last4: c.get('last4'), gift_card: false, exp_month: c.get('exp_month'), exp_year: c.get('exp_year') });
const defSource = c => ({ cardID: c.id, last_four: c.get('last4'), brand: c.get('brand') });
async function setDefault(user, card) {
  if (card) user.set('defSource', defSource(card)); else user.unset('defSource');
  await user.save(null, M);
  return card ? defSource(card) : null;
}
const ownCard = async (user, id) => {
  const c = id && (await Q('Card').get(String(id), M).catch(() => null));
  if (!c || c.get('userId') !== user.id) throw fail('Card not found', 'That card is no longer on your account.');
  return c;
};

define('getCards', async (p, user) => {
  const cards = await Q('Card').equalTo('userId', user.id).descending('createdAt').find(M);
  const d = user.get('defSource');
  return { cards: cards.map(cardMap), defaultCardID: d ? d.cardID : null };
});

define('addCard', async (p, user) => {
  const last4 = String(p.last4 || '').replace(/\D/g, '');
  if (last4.length !== 4 || !p.brand) throw fail('Card declined', 'There was an error adding your card. Please check the card details.');
  const year = parseInt(p.exp_year, 10), month = parseInt(p.exp_month, 10);
  if (year && month && new Date(year < 100 ? 2000 + year : year, month, 1) < new Date()) throw fail('Card expired', 'This card has expired.');
  const card = await C.create('Card', { userId: user.id, brand: String(p.brand), last4, exp_month: month || null, exp_year: year || null, token: p.token || null });
  return { card: cardMap(card), defSource: await setDefault(user, card) };
});

define('deleteCard', async (p, user) => {
  const card = await ownCard(user, p.cardID || p.id);
  await card.destroy(M);
  const d = user.get('defSource');
  if (d && d.cardID === card.id) {
    const next = await Q('Card').equalTo('userId', user.id).descending('createdAt').first(M);
    return { success: true, defSource: await setDefault(user, next) };
  }
  return { success: true, defSource: d || null };
});

define('makePrimaryCard', async (p, user) => ({ success: true, defSource: await setDefault(user, await ownCard(user, p.cardID || p.id)) }));

// ---- users: a mobile number belongs to one account; the app shows {"reason": {field: text}} beside the field ----
Parse.Cloud.beforeSave(Parse.User, async req => {
  const mobile = C.digits(req.object.get('mobile'));
  if (!mobile || !req.object.dirty('mobile')) return;
  const q = Q(Parse.User).matches('mobile', '^\\D*(1\\D*)?' + mobile.split('').join('\\D*') + '\\D*$');
  if (req.object.id) q.notEqualTo('objectId', req.object.id);
  if (await q.first(M)) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, JSON.stringify({ reason: { mobile: 'This mobile number is already used by another account.' } }));
});

// ---- saved addresses (listed again in the session's user.saved_addresses) ----
define('saveAddress', async (p, user) => {
  if (!p.client_id || typeof p.lat !== 'number' || typeof p.lng !== 'number') throw fail('Address not saved', 'The address needs an id and a location.');
  const data = {};
  for (const f of ADDRESS_FIELDS) if (p[f] !== undefined) data[f] = p[f];
  data.date_modified = data.date_modified || iso(Date.now());
  let a = await Q('SavedAddress').equalTo('userId', user.id).equalTo('client_id', p.client_id).first(M);
  if (a) await a.save({ data }, M);
  else a = await C.create('SavedAddress', { userId: user.id, client_id: p.client_id, data });
  return C.addressJSON(a);
});

// ---- phone PIN by SMS (written to runtime/sms) ----
define('pinVerification', async p => {
  const mobile = C.digits(p.mobile);
  if (mobile.length !== 10) throw fail('Invalid mobile number', 'Please enter a 10-digit mobile number.');
  if (!/^\d{4}$/.test(String(p.pin || ''))) throw fail('Could not send code', 'The verification code must be 4 digits.');
  C.record('sms', mobile, { to: mobile, body: `Your verification code is ${p.pin}` });
  return { sent: true };
});

// ---- orders ----
async function ownOrder(user, id) {
  const o = await O.ownOrder(user.id, id);
  if (!o) throw fail('Order not found', "We couldn't find that order.");
  return o;
}

define('rateAndTip', async (p, user) => {
  const o = await ownOrder(user, p.orderID), rating = Math.round(Number(p.rating)), tip = C.round(Number(p.tip) || 0);
  if (!(rating >= 1 && rating <= 5)) throw fail('Rating needed', 'Please rate your delivery from 1 to 5 stars.');
  if (tip < 0) throw fail('Invalid tip', 'The tip cannot be negative.');
  await o.save({ rating, tip }, M);
  return { success: true, message: tip > 0 ? `Thanks! ${C.usd(tip)} goes to your driver.` : 'Thanks for your feedback!' };
});

define('getOrderHistory', async (p, user) => {
  const size = Math.min(Math.max(parseInt(p.size, 10) || 20, 1), 100), page = Math.max(parseInt(p.page, 10) || 1, 1);
  const total = await O.ordersOf(user.id).count(M);
  const orders = await O.ordersOf(user.id).skip((page - 1) * size).limit(size).find(M);
  const now = Date.now();
  return { total, page, size, orders: orders.map(o => O.orderMap(o, now)) };
});

for (const name of ['getOrder', 'getOrderHistoryDetail', 'refreshOrder']) {
  define(name, async (p, user) => O.orderMap(await ownOrder(user, p.orderID || p.id)));
}

define('getLatestOrders', async (p, user) => {
  const now = Date.now(), recent = await O.ordersOf(user.id).limit(20).find(M);
  const keep = recent.filter(o => O.orderState(o, now).k < 3 || o.get('placedAt') > now - 7 * 864e5).slice(0, 5);
  return { orders: keep.map(o => O.orderMap(o, now)) };
});
