#!/bin/bash
# Starts the SCM in its own network namespace, pelrivo-scm (address 10.200.0.2): the SCM listens on 9006/9005,
# the ports of the CM it connects to, so on the CM's machine the two need apart namespaces. The CM is reached at
# 10.200.0.1, the SERVER_IP of config/scm.ini. Arguments go to java (-DLinuxServer -cp <classpath>). Needs root.
cd "$(dirname "$0")"
if ! ip netns list | grep -q '^pelrivo-scm'; then
    ip netns add pelrivo-scm
    ip link add pelrivo-cm type veth peer name pelrivo-scm
    ip link set pelrivo-scm netns pelrivo-scm
    ip addr add 10.200.0.1/24 dev pelrivo-cm
    ip link set pelrivo-cm up
    ip netns exec pelrivo-scm ip addr add 10.200.0.2/24 dev pelrivo-scm
    ip netns exec pelrivo-scm ip link set pelrivo-scm up
    ip netns exec pelrivo-scm ip link set lo up
fi
exec ip netns exec pelrivo-scm java "$@" com.pelrivo.regional.conmgr.SiteConnectionManager
