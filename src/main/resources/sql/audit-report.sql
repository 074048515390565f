-- Process audit: one row per business-process step mapping, with its bot config and its runs.
-- The outer select gives each column its alias as its name, which the report takes as header.
select * from (
    select businessProcess.title as `Business Process`,
           step.title as `BP Step`,
           mc.name as `Bot Config`,
           count(r.campaignMap_id) as `Runs`,
           max(r.startDate) as `Last Run Start`
    from CampaignMap cm
        join Campaign step on step.id = cm.campaign
        join Campaign businessProcess on businessProcess.id = cm.parent
        left join MACHINE_CONFIG mc on mc.id = step.machineConfigId
        left join Run r on r.campaignMap_id = cm.id
    group by cm.id, businessProcess.title, step.title, mc.name
) t
order by `Business Process`, `BP Step`
