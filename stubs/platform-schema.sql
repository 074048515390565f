-- Stand-in for the bot platform's database: only the tables and columns that the usage report
-- tool's queries read (DataRetrievalService and sql/audit-report.sql), not the platform's schema.
create table if not exists MachineCampaignSource (
    id bigint primary key,
    name varchar(255),
    threadCount int
);

create table if not exists MACHINE_CONFIG (
    id bigint primary key,
    name varchar(255),
    content longtext,
    source_id bigint
);

create table if not exists MachineConfigInclusion (
    includerId bigint,
    includedId bigint
);

-- Business processes and their steps: a step points at its bot config.
create table if not exists Campaign (
    id bigint primary key,
    title varchar(255),
    machineConfigId bigint
);

-- Maps a step (campaign) into a business process (parent).
create table if not exists CampaignMap (
    id bigint primary key,
    campaign bigint,
    parent bigint
);

create table if not exists Run (
    uuid varchar(64),
    rootRunUuid varchar(64),
    status varchar(32),
    campaign_id bigint,
    campaignMap_id bigint,
    startDate datetime
);

create table if not exists CompositeWorkSetting (
    campaign_id bigint,
    name varchar(255)
);

create table if not exists Template (
    id bigint primary key,
    name varchar(255),
    content longtext,
    type varchar(32)
);
