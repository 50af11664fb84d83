// Stand-in for the app's own backend, which is not part of the project (see README): orders placed
// at checkout, their status advancing with time, the order map the app's Order.updateWithData reads,
// and the live-tracking socket (socket.io 2 / Engine.IO 3, as the app's socket.io Java client speaks).
'use strict';
const C = require('./common');
const { Q, M, iso, clock, store, cityData } = C;

const STEP = (parseFloat(process.env.ORDER_STEP_SECONDS) || 20) * 1000;
const SHIP_STATUS = ['Awaiting Fulfillment', 'Shipped', 'Out For Delivery', 'Completed'];
const LABELS = ['Order received', 'Order confirmed', 'On the way', 'Delivered'];
const MESSAGES = ["We've got your order.", 'The store is getting your order ready.', 'Your driver is on the way.', 'Enjoy, and thanks for ordering!'];

// Times of steps 1..3 (confirmed, en route, delivered). A scheduled order leaves at its slot.
function stepTimes(o) {
  const placed = o.get('placedAt'), t1 = placed + STEP, t2 = Math.max(placed + 2 * STEP, o.get('scheduled') || 0);
  return [t1, t2, t2 + STEP];
}

function orderState(o, now) {
  const times = stepTimes(o), k = times.filter(t => t <= now).length, ship = !!o.get('shipping');
  const status = ship ? [0, 7, 7, 3][k] : k;
  const events = times.slice(0, k).map((t, i) => ({ timestamp: iso(t), value: ship ? [7, 7, 3][i] : i + 1 }));
  if (!ship && k >= 2) events.splice(1, 0, { timestamp: iso(times[1]), value: 7 }); // picked up as it leaves
  const arrive = times[2], mins = Math.max(0, Math.ceil((arrive - now) / 60e3));
  const eta = {
    _id: `${o.id}-${k}`, time: iso(arrive), range_text: `${clock(arrive - 5 * 60e3)} - ${clock(arrive + 10 * 60e3)}`,
    display: ship ? SHIP_STATUS[k] : LABELS[k], message: MESSAGES[k],
    progress: ship ? SHIP_STATUS[k] : k >= 3 ? 'Delivered' : `Arriving in ${mins} min`, progress_subtitle: k >= 3 ? `Delivered at ${clock(arrive)}` : `Estimated arrival ${clock(arrive)}`,
  };
  return { k, status, events, eta, times, tracking: { current_state: k, num_states: 4, tracking: !ship && k === 2 } };
}

// The order as Order.updateWithData reads it; num() marks the numbers that must stay decimals.
function orderMap(o, now = Date.now(), num = C.dec) {
  const st = orderState(o, now), a = o.get('address'), ship = !!o.get('shipping');
  const m = {
    _id: o.id, objectId: o.id, order_number: o.get('number'), total: num(o.get('total')), store_id: store.store_id,
    delivery_address_detail: { address: a.address, city: a.city, state: a.state, zip: a.zip, lat: num(a.lat), lng: num(a.lng) },
    order_status: st.status, shipping: ship, order_date: iso(o.get('placedAt')), order_events: st.events, eta: st.eta,
    delivery_notes: o.get('notes') || null, products: o.get('products'), line_items: o.get('line_items'),
    charge: { source: o.get('charge') }, tracking_state: st.tracking,
  };
  if (o.get('scheduled')) m.scheduled = iso(o.get('scheduled'));
  if (o.get('tip') != null) m.order_tip = num(o.get('tip'));
  if (o.get('rating') != null) m.order_rating = o.get('rating');
  if (o.get('gift_info')) m.gift_info = o.get('gift_info');
  if (ship) {
    Object.assign(m, { shipping_status: SHIP_STATUS[st.k], easypost_tracking_url: `${C.BASE}/tracking/${o.id}`, refunded_amount: num(0) });
  } else if (st.k >= 1) {
    m.driver = { first_name: cityData.driver.first_name, avatar_url: C.img('driver', cityData.driver.first_name), rating: num(cityData.driver.rating) };
  }
  return failed(o, m);
}

// A delivery the courier reported as failed (routes.js, POST /dispatch/orders/:id/failed) ends at
// status 4 with the report as failed_status.
function failed(o, m) {
  if (o.get('failed')) Object.assign(m, { order_status: 4, failed_status: o.get('failed') });
  return m;
}

// What the tracking socket sends under the order id event.
function trackingPayload(o, now) {
  const st = orderState(o, now), a = o.get('address'), d = cityData.driver;
  const dest = [a.lng, a.lat], from = store.location;
  const f = st.k < 2 ? 0 : st.k >= 3 ? 1 : Math.min(1, (now - st.times[1]) / (st.times[2] - st.times[1]));
  const pos = [from[0] + (dest[0] - from[0]) * f, from[1] + (dest[1] - from[1]) * f];
  const bearing = ((Math.atan2(dest[0] - from[0], dest[1] - from[1]) * 180) / Math.PI + 360.5) % 360;
  const p = { eta: st.eta, tracking_state: st.tracking, order_status: st.status };
  if (st.k >= 1 && !o.get('shipping')) {
    p.driver = { first_name: d.first_name, avatar_url: C.img('driver', d.first_name), rating: d.rating, description: d.description,
      phone_number: d.phone_number, location: f > 0 ? { coordinates: pos, bearing } : { coordinates: pos } }; // no heading while at the store
  }
  return failed(o, p);
}

const ordersOf = uid => Q('Order').equalTo('userId', uid).descending('placedAt');
async function ownOrder(uid, id) {
  const o = id && (await Q('Order').get(String(id), M).catch(() => null));
  return o && o.get('userId') === uid ? o : null;
}

function attachSocket(httpServer) {
  const io = require('socket.io')(httpServer, { path: '/socket.io', serveClient: false });
  io.on('connection', socket => {
    let uid = null;
    const timers = {};
    const stop = id => { clearInterval(timers[id]); delete timers[id]; };
    socket.on('authentication', async data => {
      const id = data && data['x-user-id'];
      const u = id && (await Q(Parse.User).get(id, M).catch(() => null));
      if (!u) return socket.error('authentication failed: unknown user');
      uid = u.id;
      socket.emit('authenticated', { 'x-user-id': uid });
    });
    socket.on('location', async data => {
      if (data && data.stop) return stop(data.stop);
      const id = data && data.start;
      if (!uid) return socket.error('not authenticated');
      const o = await ownOrder(uid, id);
      if (!o) return socket.error(`unknown order ${id}`);
      stop(id);
      let last = null;
      const tick = async () => {
        if (o.get('failed') === undefined) await o.fetch(M).catch(() => null); // a failure reported since
        const now = Date.now(), p = trackingPayload(o, now);
        const key = `${p.order_status}:${p.order_status === 2 ? Math.floor(now / 5000) : ''}`; // courier moves every 5 s
        if (key !== last) { last = key; socket.emit(id, p); }
        if (p.tracking_state.current_state >= 3 || p.failed_status) stop(id);
      };
      tick();
      if (timers[id] === undefined && orderState(o, Date.now()).k < 3) timers[id] = setInterval(tick, 1000);
    });
    socket.on('disconnect', () => Object.keys(timers).forEach(stop));
  });
  return io;
}

module.exports = { STEP, orderState, orderMap, trackingPayload, ordersOf, ownOrder, attachSocket, SHIP_STATUS };
